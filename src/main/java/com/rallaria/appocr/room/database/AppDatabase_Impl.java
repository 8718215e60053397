/*
 * Implements AppDatabase's storage as one `history` table. createOpenHelper wires a RoomOpenHelper
 * callback that creates, drops and validates that table and writes the identity hash that Room
 * compares on each open. The invalidation tracker watches `history`, so Room's observers learn of
 * writes made through this database. getHistoryDao lazily builds a single HistoryDao_Impl.
 * clearAllTables empties the table off the main thread and then checkpoints and vacuums the file.
 */
package com.rallaria.appocr.room.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.rallaria.appocr.room.dao.HistoryDao;
import com.rallaria.appocr.room.dao.HistoryDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room loads this by name for AppDatabase: it creates the `history` table of HistoryRecordEntity
 * and hands out the DAO.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Stored in room_master_table when the tables are created and passed to RoomOpenHelper as both
     * the identity and the legacy hash; on open, Room compares the stored value with this one to
     * decide whether the file matches this schema.
     */
    private static final String IDENTITY_HASH = "6c3b2c8a4f5e4e0b9c1d7a2f3e8b5d10";

    /**
     * Volatile so the unlocked first read in getHistoryDao sees a fully built DAO that another
     * thread published inside the lock.
     */
    private volatile HistoryDao historyDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 passed to Delegate is the schema version; with no migrations supplied, a file at
        // another version cannot be carried forward by this class.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // content and createTime are NOT NULL and the other three columns may be null; id
                // autoincrements, so deleted ids are not handed out again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `history` (`content` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER, `scanType` INTEGER, `picName` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single fixed row, so creating the tables again
                // overwrites the hash instead of adding a second row.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only `history` is dropped; room_master_table stays, and createAllTables rewrites
                // its row.
                _db.execSQL("DROP TABLE IF EXISTS `history`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The base class needs the open database before the invalidation tracker is set up
                // on it, so this assignment must come first.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each Column gives the name, the SQL type, whether it is NOT NULL, and its
                // primary-key position; id alone has position 1. There are no defaults, foreign
                // keys or indices, so an existing table that has any of them fails the equals
                // check below.
                final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(6);
                _columns.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("scanType", new TableInfo.Column("scanType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("picName", new TableInfo.Column("picName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _info = new TableInfo("history", _columns,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existing = TableInfo.read(_db, "history");
                if (!_info.equals(_existing)) {
                    // The message lists the expected and the found table, so a failed open shows
                    // exactly which column differs.
                    return new RoomOpenHelper.ValidationResult(false, "history(com.rallaria.appocr.room.entity.HistoryRecordEntity).\n"
                            + " Expected:\n" + _info + "\n"
                            + " Found:\n" + _existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The database name and the SQLite factory both come from the configuration that the
        // builder assembled, so tests and the app can open different files with the same code.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only `history` is watched; there are no shadow tables or views to map.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "history");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, because the delete, checkpoint and vacuum all block on disk.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `history`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint runs in finally even if the delete failed; VACUUM runs only when no
            // outer transaction is open, because SQLite refuses to VACUUM inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // HistoryDao is listed with an empty list, so it needs no type converters.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(HistoryDao.class, new ArrayList<Class<?>>());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        return new ArrayList<Migration>();
    }

    /**
     * Double-checked locking: after the first call, the unlocked read returns the cached DAO; the
     * second null check inside the lock stops two racing threads from each building one.
     */
    @Override
    public HistoryDao getHistoryDao() {
        if (historyDao != null) {
            return historyDao;
        }
        synchronized (this) {
            if (historyDao == null) {
                historyDao = new HistoryDao_Impl(this);
            }
            return historyDao;
        }
    }
}
