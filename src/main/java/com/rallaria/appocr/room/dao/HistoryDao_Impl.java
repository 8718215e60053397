/*
 * Stores and reads scan-history rows in a Room database table named history, using the
 * HistoryRecordEntity type for each row. The constructor prepares reusable insert, delete and
 * update statements once, and every write method runs them through CoroutinesRoom.execute inside
 * its own transaction, suspending the caller until done. Reads come in two forms: a paging factory
 * listing all rows by descending id, and LiveData holders for the highest-id row or a single id.
 * The LiveData holders re-run their query when the invalidation tracker reports a change to the
 * table.
 */
package com.rallaria.appocr.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.rallaria.appocr.room.entity.HistoryRecordEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Each adapter and shared statement is built once per database and reused. Compiled statements are
 * handed out by acquire and must be returned by release after every use.
 */
public final class HistoryDao_Impl implements HistoryDao {
    private final RoomDatabase db;

    /**
     * Writes a whole entity as one new row; the SQL and the bind order below must list the columns
     * in the same order.
     */
    private final EntityInsertionAdapter<HistoryRecordEntity> insertionAdapterOfHistoryRecordEntity;

    /**
     * Deletes by primary key only; the other fields of the passed entity are ignored.
     */
    private final EntityDeletionOrUpdateAdapter<HistoryRecordEntity> deletionAdapterOfHistoryRecordEntity;

    /**
     * Rewrites a row found by its createTime value rather than by id; picName is never changed by
     * this statement.
     */
    private final SharedSQLiteStatement updateStatement;

    private final SharedSQLiteStatement deleteStatement;

    private final SharedSQLiteStatement deleteAllStatement;

    public HistoryDao_Impl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapterOfHistoryRecordEntity = new EntityInsertionAdapter<HistoryRecordEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so an entity not yet saved does not write 0
                // as its key and the database picks one. OR ABORT makes a key conflict throw,
                // which ends the surrounding transaction without marking it successful.
                return "INSERT OR ABORT INTO `history` (`id`,`content`,`createTime`,`updateTime`,`scanType`,`picName`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HistoryRecordEntity value) {
                // Positions 1 to 6 follow the column list in createQuery; id and createTime are
                // primitives and are always bound, the rest may be NULL.
                stmt.bindLong(1, value.getId());
                if (value.getContent() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getContent());
                }
                stmt.bindLong(3, value.getCreateTime());
                if (value.getUpdateTime() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.getUpdateTime());
                }
                if (value.getScanType() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.getScanType());
                }
                if (value.getPicName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPicName());
                }
            }
        };
        this.deletionAdapterOfHistoryRecordEntity = new EntityDeletionOrUpdateAdapter<HistoryRecordEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `history` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HistoryRecordEntity value) {
                // The single placeholder is the id in the WHERE clause; an id with no matching row
                // deletes nothing and raises no error.
                stmt.bindLong(1, value.getId());
            }
        };
        this.updateStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // createTime appears twice, as a new value and as the match key; an update that
                // binds createTime to both keeps the timestamp unchanged and finds rows by it.
                // Every row sharing that createTime is changed.
                final String _query = "UPDATE HISTORY SET content=? ,createTime=?,updateTime=?,scanType=? WHERE createTime=?";
                return _query;
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches the id column case-insensitively, as SQLite treats HISTORY and history
                // as the same table.
                final String _query = "DELETE  FROM HISTORY WHERE ID=?";
                return _query;
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Has no WHERE clause, so it empties the table in one statement.
                final String _query = "DELETE  FROM HISTORY";
                return _query;
            }
        };
    }

    @Override
    public Object insert(
            final HistoryRecordEntity historyRecordEntity, Continuation<? super Unit> $completion) {
        // The true flag asks Room to run the callable in a transaction context. The explicit
        // begin, setTransactionSuccessful and end calls mean a failed insert is rolled back rather
        // than committed.
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    insertionAdapterOfHistoryRecordEntity.insert(historyRecordEntity);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object deleteMultiple(final List<HistoryRecordEntity> entityList,
                                 Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                db.beginTransaction();
                try {
                    // handleMultiple binds and runs the DELETE once per list item, all inside one
                    // transaction, so either every delete is committed or none is; an empty list
                    // commits nothing.
                    deletionAdapterOfHistoryRecordEntity.handleMultiple(entityList);
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object update(final String content, final long createTime, final Long updateTime,
                         final Integer scanType, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Arguments are bound before the transaction begins; all five must be set on each
                // use, since the statement is shared and may still hold values from a previous
                // call.
                final SupportSQLiteStatement _stmt = updateStatement.acquire();
                int _argIndex = 1;
                if (content == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, content);
                }
                _argIndex = 2;
                // Example: update("abc", 1700, 1800L, 2) runs SET content='abc', createTime=1700,
                // updateTime=1800, scanType=2 WHERE createTime=1700. Binding 5 repeats position 2
                // for the match.
                _stmt.bindLong(_argIndex, createTime);
                _argIndex = 3;
                if (updateTime == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindLong(_argIndex, updateTime);
                }
                _argIndex = 4;
                if (scanType == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindLong(_argIndex, scanType);
                }
                _argIndex = 5;
                _stmt.bindLong(_argIndex, createTime);
                db.beginTransaction();
                try {
                    // The number of changed rows is discarded, so a createTime with no match
                    // completes quietly.
                    _stmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                    // Release comes after endTransaction in the finally block so the statement is
                    // returned even when the update throws; skipping it would keep the shared
                    // statement from being reused.
                    updateStatement.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object delete(final int id, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = deleteStatement.acquire();
                int _argIndex = 1;
                // The int id widens to long for binding.
                _stmt.bindLong(_argIndex, id);
                db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                    deleteStatement.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // No arguments to bind; the statement is still acquired and released like the
                // others so the compiled statement is shared.
                final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
                db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                    deleteAllStatement.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public DataSource.Factory<Integer, HistoryRecordEntity> query() {
        // Highest id first, so rows with larger ids head the list.
        final String _sql = "SELECT * FROM HISTORY order by id DESC";
        // The query is acquired once per factory and shared by every data source the factory
        // creates. The 0 means it takes no arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new DataSource.Factory<Integer, HistoryRecordEntity>() {
            @Override
            public LimitOffsetDataSource<HistoryRecordEntity> create() {
                // LimitOffsetDataSource pages this query and watches the named table, so a write
                // to it invalidates the source and the pager asks the factory for a new one. The
                // false flag means pages are not read inside a transaction.
                return new LimitOffsetDataSource<HistoryRecordEntity>(db, _statement, false,
                        "HISTORY") {
                    @Override
                    protected List<HistoryRecordEntity> convertRows(final Cursor cursor) {
                        // Column positions are looked up by name once per page;
                        // getColumnIndexOrThrow throws if a column is absent, for example after a
                        // schema change.
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(cursor,
                                "content");
                        final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(cursor,
                                "createTime");
                        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(cursor,
                                "updateTime");
                        final int _cursorIndexOfScanType = CursorUtil.getColumnIndexOrThrow(cursor,
                                "scanType");
                        final int _cursorIndexOfPicName = CursorUtil.getColumnIndexOrThrow(cursor,
                                "picName");
                        // Sized from the row count of this page's cursor, which holds only the
                        // rows of the current limit and offset.
                        final List<HistoryRecordEntity> _result = new ArrayList<HistoryRecordEntity>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final String _tmpContent;
                            _tmpContent = cursor.getString(_cursorIndexOfContent);
                            final long _tmpCreateTime;
                            _tmpCreateTime = cursor.getLong(_cursorIndexOfCreateTime);
                            final Long _tmpUpdateTime;
                            // Cursor.getLong returns 0 for a NULL cell, so isNull is checked first
                            // to keep a missing updateTime as null instead of 0.
                            if (cursor.isNull(_cursorIndexOfUpdateTime)) {
                                _tmpUpdateTime = null;
                            } else {
                                _tmpUpdateTime = cursor.getLong(_cursorIndexOfUpdateTime);
                            }
                            final Integer _tmpScanType;
                            if (cursor.isNull(_cursorIndexOfScanType)) {
                                _tmpScanType = null;
                            } else {
                                _tmpScanType = cursor.getInt(_cursorIndexOfScanType);
                            }
                            final String _tmpPicName;
                            _tmpPicName = cursor.getString(_cursorIndexOfPicName);
                            // The constructor takes no id, so the key is set afterwards from its
                            // own column.
                            final HistoryRecordEntity _item = new HistoryRecordEntity(_tmpContent,_tmpCreateTime,_tmpUpdateTime,_tmpScanType,_tmpPicName);
                            final int _tmpId;
                            _tmpId = cursor.getInt(_cursorIndexOfId);
                            _item.setId(_tmpId);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    @Override
    public LiveData<HistoryRecordEntity> queryEntity() {
        // LIMIT 1 with descending id yields at most the single row with the largest id.
        final String _sql = "SELECT  * FROM HISTORY ORDER BY id DESC LIMIT 1 ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The callable re-runs whenever the tracker reports a change to HISTORY and posts the new
        // result to observers. The false flag reads outside a transaction.
        return db.getInvalidationTracker().createLiveData(new String[]{"HISTORY"}, false, new Callable<HistoryRecordEntity>() {
            @Override
            public HistoryRecordEntity call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
                    final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
                    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
                    final int _cursorIndexOfScanType = CursorUtil.getColumnIndexOrThrow(_cursor, "scanType");
                    final int _cursorIndexOfPicName = CursorUtil.getColumnIndexOrThrow(_cursor, "picName");
                    final HistoryRecordEntity _result;
                    // An empty table leaves moveToFirst false, and observers then receive null.
                    if(_cursor.moveToFirst()) {
                        final String _tmpContent;
                        _tmpContent = _cursor.getString(_cursorIndexOfContent);
                        final long _tmpCreateTime;
                        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        final Long _tmpUpdateTime;
                        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
                            _tmpUpdateTime = null;
                        } else {
                            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                        }
                        final Integer _tmpScanType;
                        if (_cursor.isNull(_cursorIndexOfScanType)) {
                            _tmpScanType = null;
                        } else {
                            _tmpScanType = _cursor.getInt(_cursorIndexOfScanType);
                        }
                        final String _tmpPicName;
                        _tmpPicName = _cursor.getString(_cursorIndexOfPicName);
                        _result = new HistoryRecordEntity(_tmpContent,_tmpCreateTime,_tmpUpdateTime,_tmpScanType,_tmpPicName);
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _result.setId(_tmpId);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor is closed on every path, including when a column lookup throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The shared query object is returned to Room's pool only when this callable is
                // garbage collected, as it must stay bound for every re-run while the LiveData is
                // alive.
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<HistoryRecordEntity> queryEntityForId(final int id) {
        final String _sql = "SELECT  * FROM HISTORY WHERE id = ? ";
        // Acquired with room for one argument, the id placeholder.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The id is bound once here, and every later re-run reuses this binding, so the returned
        // LiveData always tracks that one id.
        _statement.bindLong(_argIndex, id);
        return db.getInvalidationTracker().createLiveData(new String[]{"HISTORY"}, false, new Callable<HistoryRecordEntity>() {
            @Override
            public HistoryRecordEntity call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
                    final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
                    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
                    final int _cursorIndexOfScanType = CursorUtil.getColumnIndexOrThrow(_cursor, "scanType");
                    final int _cursorIndexOfPicName = CursorUtil.getColumnIndexOrThrow(_cursor, "picName");
                    final HistoryRecordEntity _result;
                    // An id with no row, or one removed later, makes the next emitted value null.
                    if(_cursor.moveToFirst()) {
                        final String _tmpContent;
                        _tmpContent = _cursor.getString(_cursorIndexOfContent);
                        final long _tmpCreateTime;
                        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        final Long _tmpUpdateTime;
                        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
                            _tmpUpdateTime = null;
                        } else {
                            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                        }
                        final Integer _tmpScanType;
                        if (_cursor.isNull(_cursorIndexOfScanType)) {
                            _tmpScanType = null;
                        } else {
                            _tmpScanType = _cursor.getInt(_cursorIndexOfScanType);
                        }
                        final String _tmpPicName;
                        _tmpPicName = _cursor.getString(_cursorIndexOfPicName);
                        _result = new HistoryRecordEntity(_tmpContent,_tmpCreateTime,_tmpUpdateTime,_tmpScanType,_tmpPicName);
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _result.setId(_tmpId);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Same pooled release as in queryEntity: the bound statement lives as long as this
                // callable.
                _statement.release();
            }
        });
    }
}
