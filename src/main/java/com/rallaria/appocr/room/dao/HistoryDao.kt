/*
 * Room data access for the "history" table. The list queries return the newest createTime first,
 * either as a paging DataSource.Factory or as LiveData that Room refreshes when the table changes.
 * Writes are suspend functions, so they must be called from a coroutine.
 */
package com.rallaria.appocr.room.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.rallaria.appocr.room.entity.HistoryRecordEntity

@Dao
interface HistoryDao {

    @Query("SELECT * FROM history ORDER BY createTime DESC")
    fun query(): DataSource.Factory<Int, HistoryRecordEntity>

    /**
     * Room maps this multi-row query to a single entity by taking the first row, which is the
     * newest record; it is null when the table is empty.
     */
    @Query("SELECT * FROM history ORDER BY createTime DESC")
    fun queryEntity(): LiveData<HistoryRecordEntity>

    @Query("SELECT * FROM history WHERE id = :id")
    fun queryEntityForId(id: Int): LiveData<HistoryRecordEntity>

    /**
     * Matches rows by createTime rather than id, so every row with that createTime is updated;
     * picName is left unchanged.
     */
    @Query("UPDATE history SET content = :content, updateTime = :updateTime, scanType = :scanType WHERE createTime = :createTime")
    suspend fun update(content: String, createTime: Long, updateTime: Long?, scanType: Int?)

    @Insert
    suspend fun insert(historyRecordEntity: HistoryRecordEntity)

    /**
     * Room matches each given entity to its row by the primary key id.
     */
    @Delete
    suspend fun deleteMultiple(entityList: MutableList<HistoryRecordEntity>)

    @Query("DELETE FROM history WHERE id = :id")
    suspend fun delete(id: Int)

    @Query("DELETE FROM history")
    suspend fun deleteAll()
}
