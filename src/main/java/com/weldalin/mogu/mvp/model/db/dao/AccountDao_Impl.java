/*
 * Stores and reads rows of the `accounts` table through Room for the AccountDao interface. Insert
 * and full-row update go through adapters that are built once in the constructor and that bind
 * every Account field by position. Token refresh reuses one shared prepared statement that changes
 * only two columns. Lookups by userId use pooled queries and read the result through a cursor.
 * Each write runs in a transaction that commits only when the statement finishes without throwing,
 * and each statement or cursor is handed back in a finally block.
 */
package com.weldalin.mogu.mvp.model.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.weldalin.mogu.data.po.app.Account;

/**
 * Each Account field maps to one column of `accounts`. The insert SQL, the update SQL, both bind
 * methods and the cursor reads in getByUid must list the same 24 columns, or values land in the
 * wrong columns.
 */
public final class AccountDao_Impl implements AccountDao {
  /**
   * Runs every statement and query below and owns the transactions the write methods open.
   */
  private final RoomDatabase __db;

  /**
   * With INSERT OR ABORT, an insert that breaks a table constraint makes the statement fail
   * instead of replacing or skipping the row, and the exception reaches the caller of insert.
   */
  private final EntityInsertionAdapter<Account> __insertionAdapterOfAccount;

  /**
   * Writes all 24 columns of the row that the WHERE clause matches by userId.
   */
  private final EntityDeletionOrUpdateAdapter<Account> __updateAdapterOfAccount;

  /**
   * Shared by every call to updateToken; each call must acquire it and then release it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateToken;

  public AccountDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAccount = new EntityInsertionAdapter<Account>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder indexes 1 to 24 that bind uses, so
        // reordering or adding a column means changing both places together.
        return "INSERT OR ABORT INTO `accounts` (`userId`,`token`,`deviceId`,`masterDeviceId`,`userSig`,`gugu`,`nickname`,`avatar`,`signature`,`gender`,`age`,`modou`,`inviteValue`,`registerTime`,`passwordLock`,`writeSetupJson`,`accountPhone`,`accountQq`,`accountWx`,`accountWb`,`memberVip`,`memberGrowth`,`memberGrowthUp`,`memberEndTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Account value) {
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
        if (value.token == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.token);
        }
        if (value.deviceId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.deviceId);
        }
        if (value.masterDeviceId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.masterDeviceId);
        }
        if (value.userSig == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.userSig);
        }
        if (value.gugu == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.gugu);
        }
        if (value.nickname == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.nickname);
        }
        if (value.avatar == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.avatar);
        }
        if (value.signature == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.signature);
        }
        // The null check must come before bindLong, because unboxing a null Integer would throw
        // NullPointerException.
        if (value.gender == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.gender);
        }
        if (value.age == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.age);
        }
        if (value.modou == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.modou);
        }
        if (value.inviteValue == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.inviteValue);
        }
        if (value.registerTime == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.registerTime);
        }
        if (value.passwordLock == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.passwordLock);
        }
        if (value.writeSetupJson == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.writeSetupJson);
        }
        if (value.accountPhone == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.accountPhone);
        }
        if (value.accountQq == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.accountQq);
        }
        if (value.accountWx == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.accountWx);
        }
        if (value.accountWb == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.accountWb);
        }
        if (value.memberVip == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.memberVip);
        }
        if (value.memberGrowth == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.memberGrowth);
        }
        if (value.memberGrowthUp == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, value.memberGrowthUp);
        }
        if (value.memberEndTime == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.memberEndTime);
        }
      }
    };
    this.__updateAdapterOfAccount = new EntityDeletionOrUpdateAdapter<Account>(__db) {
      @Override
      public String createQuery() {
        // The statement has 25 placeholders: 24 in SET and one in WHERE. Both index 1 and index 25
        // get account.userId, so the row's userId is set to the value it already holds. If no row
        // has that userId, nothing changes and no error is raised.
        return "UPDATE OR ABORT `accounts` SET `userId` = ?,`token` = ?,`deviceId` = ?,`masterDeviceId` = ?,`userSig` = ?,`gugu` = ?,`nickname` = ?,`avatar` = ?,`signature` = ?,`gender` = ?,`age` = ?,`modou` = ?,`inviteValue` = ?,`registerTime` = ?,`passwordLock` = ?,`writeSetupJson` = ?,`accountPhone` = ?,`accountQq` = ?,`accountWx` = ?,`accountWb` = ?,`memberVip` = ?,`memberGrowth` = ?,`memberGrowthUp` = ?,`memberEndTime` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Account value) {
        if (value.userId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.userId);
        }
        if (value.token == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.token);
        }
        if (value.deviceId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.deviceId);
        }
        if (value.masterDeviceId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.masterDeviceId);
        }
        if (value.userSig == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.userSig);
        }
        if (value.gugu == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.gugu);
        }
        if (value.nickname == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.nickname);
        }
        if (value.avatar == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.avatar);
        }
        if (value.signature == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.signature);
        }
        if (value.gender == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.gender);
        }
        if (value.age == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.age);
        }
        if (value.modou == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.modou);
        }
        if (value.inviteValue == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.inviteValue);
        }
        if (value.registerTime == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.registerTime);
        }
        if (value.passwordLock == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.passwordLock);
        }
        if (value.writeSetupJson == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.writeSetupJson);
        }
        if (value.accountPhone == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.accountPhone);
        }
        if (value.accountQq == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.accountQq);
        }
        if (value.accountWx == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.accountWx);
        }
        if (value.accountWb == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.accountWb);
        }
        if (value.memberVip == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.memberVip);
        }
        if (value.memberGrowth == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.memberGrowth);
        }
        if (value.memberGrowthUp == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, value.memberGrowthUp);
        }
        if (value.memberEndTime == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.memberEndTime);
        }
        // The WHERE key binds last at index 25. A null userId binds NULL, and `userId = NULL` is
        // never true in SQL, so such an update touches no row.
        if (value.userId == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.userId);
        }
      }
    };
    // Changes only token and userSig. Every other column of the matched row keeps its stored
    // value.
    this.__preparedStmtOfUpdateToken = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholders run token, userSig, userId. That is not the parameter order of
        // updateToken, so the bindings below follow this SQL order.
        final String _query = "UPDATE accounts SET token = ?, userSig = ? WHERE userId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Account account) {
    // Room's guard that throws if this blocking call is made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // transaction back, so no partial row stays.
    try {
      __insertionAdapterOfAccount.insert(account);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Account account) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this entity and returns the number of rows it changed. That
      // count is dropped here, so a caller cannot tell whether any row matched.
      __updateAdapterOfAccount.handle(account);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateToken(final String userId, final String token, final String userSig) {
    __db.assertNotSuspendingTransaction();
    // The acquired statement must go back through release, which happens in the finally below, so
    // the shared statement can be reused by the next call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateToken.acquire();
    int _argIndex = 1;
    // Index 1 is token, as the SQL lists it first, even though userId is the first parameter.
    if (token == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, token);
    }
    _argIndex = 2;
    if (userSig == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userSig);
    }
    _argIndex = 3;
    // A null userId binds NULL, which matches no row, so the call changes nothing.
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    // Binding finishes before the transaction opens, so only execution runs inside it.
    __db.beginTransaction();
    try {
      // Returns the number of changed rows, which is ignored. Zero matches is not reported to the
      // caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction and sits in finally, so the statement is returned even
      // when execution throws.
      __preparedStmtOfUpdateToken.release(_stmt);
    }
  }

  @Override
  public Account getByUid(final String userId) {
    // SELECT * returns every column, and each column is then looked up by name below rather than
    // by position.
    final String _sql = "SELECT * FROM accounts WHERE userId = ?";
    // Takes a pooled query object sized for one argument. The release in the finally block returns
    // it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    // The false flag uses the cursor as returned without copying it, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so a table
      // without any of these columns fails here before a row is read.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfMasterDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "masterDeviceId");
      final int _cursorIndexOfUserSig = CursorUtil.getColumnIndexOrThrow(_cursor, "userSig");
      final int _cursorIndexOfGugu = CursorUtil.getColumnIndexOrThrow(_cursor, "gugu");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      final int _cursorIndexOfModou = CursorUtil.getColumnIndexOrThrow(_cursor, "modou");
      final int _cursorIndexOfInviteValue = CursorUtil.getColumnIndexOrThrow(_cursor, "inviteValue");
      final int _cursorIndexOfRegisterTime = CursorUtil.getColumnIndexOrThrow(_cursor, "registerTime");
      final int _cursorIndexOfPasswordLock = CursorUtil.getColumnIndexOrThrow(_cursor, "passwordLock");
      final int _cursorIndexOfWriteSetupJson = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSetupJson");
      final int _cursorIndexOfAccountPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "accountPhone");
      final int _cursorIndexOfAccountQq = CursorUtil.getColumnIndexOrThrow(_cursor, "accountQq");
      final int _cursorIndexOfAccountWx = CursorUtil.getColumnIndexOrThrow(_cursor, "accountWx");
      final int _cursorIndexOfAccountWb = CursorUtil.getColumnIndexOrThrow(_cursor, "accountWb");
      final int _cursorIndexOfMemberVip = CursorUtil.getColumnIndexOrThrow(_cursor, "memberVip");
      final int _cursorIndexOfMemberGrowth = CursorUtil.getColumnIndexOrThrow(_cursor, "memberGrowth");
      final int _cursorIndexOfMemberGrowthUp = CursorUtil.getColumnIndexOrThrow(_cursor, "memberGrowthUp");
      final int _cursorIndexOfMemberEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "memberEndTime");
      final Account _result;
      // Only the first row is read. With no matching row the result is null, and any further rows
      // with the same userId are ignored.
      if(_cursor.moveToFirst()) {
        _result = new Account();
        // Text columns are read straight with getString, which returns null for SQL NULL, so they
        // need no isNull check.
        _result.userId = _cursor.getString(_cursorIndexOfUserId);
        _result.token = _cursor.getString(_cursorIndexOfToken);
        _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.masterDeviceId = _cursor.getString(_cursorIndexOfMasterDeviceId);
        _result.userSig = _cursor.getString(_cursorIndexOfUserSig);
        _result.gugu = _cursor.getString(_cursorIndexOfGugu);
        _result.nickname = _cursor.getString(_cursorIndexOfNickname);
        _result.avatar = _cursor.getString(_cursorIndexOfAvatar);
        _result.signature = _cursor.getString(_cursorIndexOfSignature);
        // Numeric columns are checked with isNull first because getInt reads SQL NULL as 0. This
        // way a stored NULL gender comes back as null rather than 0.
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _result.gender = null;
        } else {
          _result.gender = _cursor.getInt(_cursorIndexOfGender);
        }
        if (_cursor.isNull(_cursorIndexOfAge)) {
          _result.age = null;
        } else {
          _result.age = _cursor.getInt(_cursorIndexOfAge);
        }
        if (_cursor.isNull(_cursorIndexOfModou)) {
          _result.modou = null;
        } else {
          _result.modou = _cursor.getInt(_cursorIndexOfModou);
        }
        if (_cursor.isNull(_cursorIndexOfInviteValue)) {
          _result.inviteValue = null;
        } else {
          _result.inviteValue = _cursor.getInt(_cursorIndexOfInviteValue);
        }
        if (_cursor.isNull(_cursorIndexOfRegisterTime)) {
          _result.registerTime = null;
        } else {
          // registerTime and memberEndTime are read with getLong into Long fields. The other
          // numeric columns are read with getInt.
          _result.registerTime = _cursor.getLong(_cursorIndexOfRegisterTime);
        }
        _result.passwordLock = _cursor.getString(_cursorIndexOfPasswordLock);
        _result.writeSetupJson = _cursor.getString(_cursorIndexOfWriteSetupJson);
        _result.accountPhone = _cursor.getString(_cursorIndexOfAccountPhone);
        _result.accountQq = _cursor.getString(_cursorIndexOfAccountQq);
        _result.accountWx = _cursor.getString(_cursorIndexOfAccountWx);
        _result.accountWb = _cursor.getString(_cursorIndexOfAccountWb);
        if (_cursor.isNull(_cursorIndexOfMemberVip)) {
          _result.memberVip = null;
        } else {
          _result.memberVip = _cursor.getInt(_cursorIndexOfMemberVip);
        }
        if (_cursor.isNull(_cursorIndexOfMemberGrowth)) {
          _result.memberGrowth = null;
        } else {
          _result.memberGrowth = _cursor.getInt(_cursorIndexOfMemberGrowth);
        }
        if (_cursor.isNull(_cursorIndexOfMemberGrowthUp)) {
          _result.memberGrowthUp = null;
        } else {
          _result.memberGrowthUp = _cursor.getInt(_cursorIndexOfMemberGrowthUp);
        }
        if (_cursor.isNull(_cursorIndexOfMemberEndTime)) {
          _result.memberEndTime = null;
        } else {
          _result.memberEndTime = _cursor.getLong(_cursorIndexOfMemberEndTime);
        }
      } else {
        // No row found gives null, so callers must check for null before using the account.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, and both run even when reading
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String exist(final String userId) {
    // Selects only the userId column, so it avoids reading a full row.
    final String _sql = "SELECT userId FROM accounts WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        // Index 0 is the only selected column. The result is the stored userId when a row matches
        // and null otherwise, so a non-null return means the account exists.
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
