/*
 * Turns the per-table string arrays of the database holders into SQL and schema checks. createSql
 * builds each CREATE statement, openHelper wires those statements into a RoomOpenHelper that also
 * validates the file on open, validate compares each table with what SQLite reports, and clearAll
 * empties the tables. The same array drives all of these, so a table's description is the one
 * place its columns are defined.
 */
package com.weldalin.mogu.mvp.model.db.hold;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.FtsTableInfo;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * The CREATE statements and the schema check that Room's generated holders spell out table by
 * table, built here from one column list per table. A table is {name, entity, column...}; a column
 * is "name TYPE", with a trailing "!" for NOT NULL; the first column is the primary key. An FTS4
 * table's name starts with "fts:"; it uses SQLite's ICU tokenizer, which splits Chinese text into
 * words, so a MATCH finds a word inside a sentence.
 */
final class RoomTables {
    private RoomTables() {
    }

    /**
     * Example: {"groups", entity, "id INTEGER!", "name TEXT", "sort INTEGER"} gives CREATE TABLE
     * IF NOT EXISTS `groups` (`id` INTEGER NOT NULL, `name` TEXT, `sort` INTEGER, PRIMARY
     * KEY(`id`)), while {"fts:noteFts", entity, "noteId INTEGER", "content TEXT"} gives CREATE
     * VIRTUAL TABLE IF NOT EXISTS `noteFts` USING FTS4(`noteId` INTEGER, `content` TEXT,
     * tokenize=icu).
     */
    static String createSql(String[] table) {
        final boolean fts = table[0].startsWith("fts:");
        final StringBuilder sb = new StringBuilder(fts ? "CREATE VIRTUAL TABLE IF NOT EXISTS `" : "CREATE TABLE IF NOT EXISTS `")
                .append(name(table)).append(fts ? "` USING FTS4(" : "` (");
        // Index 0 is the name and index 1 the entity class, so columns start at 2; each column
        // string must hold a name, one space and a type.
        for (int i = 2; i < table.length; i++) {
            final String[] c = table[i].split(" ");
            if (i > 2) sb.append(", ");
            // FTS4 takes no NOT NULL, so the "!" is simply dropped there; other tables turn it
            // into NOT NULL.
            sb.append('`').append(c[0]).append("` ").append(c[1].replace("!", fts ? "" : " NOT NULL"));
        }
        // The primary key is always the first column, whether or not it is marked "!".
        sb.append(fts ? ", tokenize=icu" : ", PRIMARY KEY(`" + table[2].split(" ")[0] + "`)");
        return sb.append(')').toString();
    }

    /**
     * Strips the four-character "fts:" prefix to give the real SQLite table name.
     */
    static String name(String[] table) {
        return table[0].startsWith("fts:") ? table[0].substring(4) : table[0];
    }

    /** What a holder's open callback does: set mDatabase and start its invalidation tracker. */
    interface OnOpen {
        void onOpen(SupportSQLiteDatabase db);
    }

    /** The open helper a generated holder builds in createOpenHelper, for these tables. */
    static SupportSQLiteOpenHelper openHelper(final DatabaseConfiguration configuration, int version, final String identityHash,
                                              String legacyHash, final String[][] tables, final OnOpen onOpen) {
        // Callbacks added on the Room builder; the null checks below let this list be absent.
        final java.util.List<RoomDatabase.Callback> callbacks = configuration.callbacks;
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(version) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Creates the tables first, then the master table holding this identity hash,
                // which RoomOpenHelper reads on later opens to decide whether the schema has
                // changed.
                for (String[] t : tables) _db.execSQL(createSql(t));
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + identityHash + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops every listed table, then tells each builder callback about the destructive
                // migration.
                for (String[] t : tables) _db.execSQL("DROP TABLE IF EXISTS `" + name(t) + "`");
                if (callbacks != null) for (RoomDatabase.Callback c : callbacks) c.onDestructiveMigration(_db);
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (callbacks != null) for (RoomDatabase.Callback c : callbacks) c.onCreate(_db);
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The holder's hook runs first, so mDatabase and the tracker are ready before any
                // builder callback touches the database.
                onOpen.onOpen(_db);
                if (callbacks != null) for (RoomDatabase.Callback c : callbacks) c.onOpen(_db);
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Drops Room's FTS sync triggers before migrations run.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // A false result makes Room refuse the file and report the message built by
                // validate.
                return validate(_db, tables);
            }
        }, identityHash, legacyHash);
        // The open helper comes from the factory configured on the builder, with the database name
        // and the RoomOpenHelper above as its callback.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build());
    }

    /** clearAllTables of a generated holder: empties every table in one transaction, then compacts the file. */
    static void clearAll(RoomDatabase holder, String[][] tables) {
        // Room's main-thread check runs before any work is done.
        holder.assertNotMainThread();
        final SupportSQLiteDatabase _db = holder.getOpenHelper().getWritableDatabase();
        try {
            holder.beginTransaction();
            for (String[] t : tables) _db.execSQL("DELETE FROM `" + name(t) + "`");
            holder.setTransactionSuccessful();
        } finally {
            holder.endTransaction();
            // The checkpoint and VACUUM run even if a DELETE failed; VACUUM is skipped while an
            // outer transaction is still open, because SQLite cannot vacuum inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Table names in TABLES order without the "fts:" prefix, as the invalidation trackers need
     * them.
     */
    static String[] names(String[][] tables) {
        final String[] names = new String[tables.length];
        for (int i = 0; i < tables.length; i++) names[i] = name(tables[i]);
        return names;
    }

    /**
     * Checks the tables in order and stops at the first one that differs.
     */
    static RoomOpenHelper.ValidationResult validate(SupportSQLiteDatabase db, String[][] tables) {
        for (String[] t : tables) {
            final Object expected;
            final Object found;
            if (t[0].startsWith("fts:")) {
                final HashSet<String> columns = new LinkedHashSet<String>();
                for (int i = 2; i < t.length; i++) columns.add(t[i].split(" ")[0]);
                // The expected FTS info takes its options from the same CREATE statement that made
                // the table, so a change in tokenizer or columns shows up as a mismatch.
                expected = new FtsTableInfo(name(t), columns, createSql(t));
                found = FtsTableInfo.read(db, name(t));
            } else {
                final HashMap<String, TableInfo.Column> columns = new HashMap<String, TableInfo.Column>(t.length);
                for (int i = 2; i < t.length; i++) {
                    final String[] c = t[i].split(" ");
                    // Type without the marker, NOT NULL when the type ends with "!", key position
                    // 1 for the first column and 0 for the rest, and no default value.
                    columns.put(c[0], new TableInfo.Column(c[0], c[1].replace("!", ""), c[1].endsWith("!"), i == 2 ? 1 : 0, null, TableInfo.CREATED_FROM_ENTITY));
                }
                expected = new TableInfo(name(t), columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                found = TableInfo.read(db, name(t));
            }
            // The message names the table and its entity class and shows both schemas.
            if (!expected.equals(found)) {
                return new RoomOpenHelper.ValidationResult(false, name(t) + "(" + t[1] + ").\n"
                        + " Expected:\n" + expected + "\n"
                        + " Found:\n" + found);
            }
        }
        // Every table matched.
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
