/*
 * Wraps the Room DAO for history records so callers never touch the database directly, and each
 * method forwards one call to it. Write operations are suspend functions and must run in a
 * coroutine. Reads return the LiveData or paging DataSource.Factory that the DAO produces.
 */
package com.rallaria.appocr.room.repository

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.rallaria.appocr.room.dao.HistoryDao
import com.rallaria.appocr.room.database.AppDatabase
import com.rallaria.appocr.room.entity.HistoryRecordEntity

class HistoryRepository(context: Context) {

    /**
     * Obtained from the database singleton once per repository instance, so every call on this
     * repository shares one DAO.
     */
    private val historyDao: HistoryDao = AppDatabase.getInstance(context).getHistoryDao()

    suspend fun insert(historyRecordEntity: HistoryRecordEntity) {
        historyDao.insert(historyRecordEntity)
    }

    /**
     * Sends four fields of the entity instead of the entity itself, so no other field on it
     * reaches the DAO.
     */
    suspend fun update(historyRecordEntity: HistoryRecordEntity) {
        historyDao.update(
            historyRecordEntity.content,
            historyRecordEntity.createTime,
            historyRecordEntity.updateTime, historyRecordEntity.scanType
        )
    }

    fun query(): DataSource.Factory<Int, HistoryRecordEntity> {
        return historyDao.query()
    }

    fun queryEntity(): LiveData<HistoryRecordEntity> {
        return historyDao.queryEntity()
    }

    fun queryEntityForId(id: Int): LiveData<HistoryRecordEntity> {
        return historyDao.queryEntityForId(id)
    }

    suspend fun delete(id: Int) {
        historyDao.delete(id)
    }

    suspend fun deleteAll() {
        historyDao.deleteAll()
    }

    suspend fun deleteMultiple(entityList: MutableList<HistoryRecordEntity>) {
        historyDao.deleteMultiple(entityList)
    }

}
