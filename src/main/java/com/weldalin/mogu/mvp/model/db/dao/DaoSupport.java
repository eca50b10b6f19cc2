package com.weldalin.mogu.mvp.model.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * What Room's generated DAO code repeats in every method, written once: acquire a query, bind
 * its arguments, run it and map the rows; run an UPDATE or DELETE in a transaction; insert and
 * update entities through adapters. A Collection argument fills the ":ids" in the SQL with one
 * placeholder per element, as Room expands a list parameter.
 */
final class DaoSupport {
    private DaoSupport() {
    }

    /** Maps the cursor's current row, like Room's __entityCursorConverter methods. */
    interface Row<T> {
        T map(Cursor c);
    }

    /** An entity's column values, in the order of its INSERT column list. */
    interface Values<T> {
        Object[] of(T value);
    }

    static final Row<Long> LONG = c -> c.isNull(0) ? null : c.getLong(0);

    static final Row<String> STRING = c -> c.getString(0);

    private static int count(Object[] args) {
        int n = 0;
        for (Object a : args) n += a instanceof Collection ? ((Collection<?>) a).size() : 1;
        return n;
    }

    private static String expand(String sql, Object[] args) {
        for (Object a : args) {
            if (a instanceof Collection) {
                final StringBuilder sb = StringUtil.newStringBuilder();
                StringUtil.appendPlaceholders(sb, ((Collection<?>) a).size());
                final int at = sql.indexOf(":ids");
                sql = sql.substring(0, at) + sb + sql.substring(at + 4);
            }
        }
        return sql;
    }

    static void bind(SupportSQLiteProgram p, int index, Object v) {
        if (v == null) {
            p.bindNull(index);
        } else if (v instanceof String) {
            p.bindString(index, (String) v);
        } else if (v instanceof Boolean) {
            p.bindLong(index, (Boolean) v ? 1 : 0);
        } else if (v instanceof Double || v instanceof Float) {
            p.bindDouble(index, ((Number) v).doubleValue());
        } else {
            p.bindLong(index, ((Number) v).longValue());
        }
    }

    private static void bindAll(SupportSQLiteProgram p, Object[] args) {
        int i = 1;
        for (Object a : args) {
            if (a instanceof Collection) {
                for (Object e : (Collection<?>) a) bind(p, i++, e);
            } else {
                bind(p, i++, a);
            }
        }
    }

    static <T> List<T> list(RoomDatabase db, String sql, Row<T> row, Object... args) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(expand(sql, args), count(args));
        bindAll(_statement, args);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final List<T> _result = new ArrayList<T>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(row.map(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /** The first row, or null when there is none. */
    static <T> T one(RoomDatabase db, String sql, Row<T> row, Object... args) {
        final List<T> rows = list(db, sql, row, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The first column of the first row as a number; 0 when there is no row or it is NULL. */
    static long number(RoomDatabase db, String sql, Object... args) {
        final Long v = one(db, sql, LONG, args);
        return v == null ? 0 : v;
    }

    /** An UPDATE or DELETE, in its own transaction (nested in the caller's when there is one). */
    static void exec(RoomDatabase db, String sql, Object... args) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = db.compileStatement(expand(sql, args));
        bindAll(_stmt, args);
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    static <T> EntityInsertionAdapter<T> inserter(RoomDatabase db, final String sql, final Values<T> values) {
        return new EntityInsertionAdapter<T>(db) {
            @Override
            public String createQuery() {
                return sql;
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, T value) {
                final Object[] v = values.of(value);
                for (int i = 0; i < v.length; i++) DaoSupport.bind(stmt, i + 1, v[i]);
            }
        };
    }

    /** UPDATE ... SET every column ... WHERE the first column (the key) is the entity's. */
    static <T> EntityDeletionOrUpdateAdapter<T> updater(RoomDatabase db, final String sql, final Values<T> values) {
        return new EntityDeletionOrUpdateAdapter<T>(db) {
            @Override
            public String createQuery() {
                return sql;
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, T value) {
                final Object[] v = values.of(value);
                for (int i = 0; i < v.length; i++) DaoSupport.bind(stmt, i + 1, v[i]);
                DaoSupport.bind(stmt, v.length + 1, v[0]);
            }
        };
    }

    static <T> void insert(RoomDatabase db, EntityInsertionAdapter<T> adapter, Iterable<? extends T> values) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            adapter.insert(values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    static <T> void update(RoomDatabase db, EntityDeletionOrUpdateAdapter<T> adapter, Iterable<? extends T> values) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            adapter.handleMultiple(values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    static Long getLong(Cursor c, int index) {
        return index == -1 || c.isNull(index) ? null : c.getLong(index);
    }

    static Integer getInt(Cursor c, int index) {
        return index == -1 || c.isNull(index) ? null : c.getInt(index);
    }

    static String getString(Cursor c, int index) {
        return index == -1 ? null : c.getString(index);
    }
}
