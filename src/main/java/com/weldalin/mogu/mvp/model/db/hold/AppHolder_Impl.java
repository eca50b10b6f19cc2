/*
 * Builds the open helper, invalidation tracker and account DAO of AppHolder's database from the
 * single table description in TABLES, with RoomTables doing the creating, validating and clearing.
 */
package com.weldalin.mogu.mvp.model.db.hold;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.weldalin.mogu.mvp.model.db.dao.AccountDao;
import com.weldalin.mogu.mvp.model.db.dao.AccountDao_Impl;

import java.util.HashMap;
import java.util.Set;

/** Room database of the accounts table, with the columns AccountDao_Impl reads and writes. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppHolder_Impl extends AppHolder {
  // userId is the primary key and NOT NULL; every other column may be null. Changing a column here
  // also changes the schema check RoomTables runs on open.
  static final String[][] TABLES = {
      {"accounts", "com.weldalin.mogu.data.po.app.Account", "userId TEXT!", "token TEXT", "deviceId TEXT", "masterDeviceId TEXT", "userSig TEXT", "gugu TEXT", "nickname TEXT", "avatar TEXT", "signature TEXT",
          "gender INTEGER", "age INTEGER", "modou INTEGER", "inviteValue INTEGER", "registerTime INTEGER", "passwordLock TEXT", "writeSetupJson TEXT", "accountPhone TEXT", "accountQq TEXT", "accountWx TEXT", "accountWb TEXT",
          "memberVip INTEGER", "memberGrowth INTEGER", "memberGrowthUp INTEGER", "memberEndTime INTEGER"},
  };

  private volatile AccountDao _accountDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; RoomOpenHelper accepts the file only if its stored identity hash equals
    // one of the two given, and the callback stores the opened database in mDatabase and starts
    // the invalidation tracker.
    return RoomTables.openHelper(configuration, 1, "7c1e3a5b9d0f2c4e6a8b1d3f5e7a9c2b", "4b6d8f0a2c4e6b8d0f1a3c5e7b9d1f3a", TABLES, _db -> {
      mDatabase = _db;
      internalInitInvalidationTracker(_db);
    });
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), RoomTables.names(TABLES));
  }

  @Override
  public void clearAllTables() {
    RoomTables.clearAll(this, TABLES);
  }

  @Override
  public AccountDao account() {
    // Double-checked locking on the volatile field creates one AccountDao_Impl per holder, on
    // first use.
    if (_accountDao == null) synchronized (this) { if (_accountDao == null) _accountDao = new AccountDao_Impl(this); }
    return _accountDao;
  }
}
