/*
 * Exposes saved history records to the UI and forwards edits to HistoryRepository. Reads are
 * LiveData obtained from the repository. Writes run in viewModelScope coroutines, so they are
 * cancelled when the ViewModel is cleared, and each write method returns its Job.
 */
package com.rallaria.appocr.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Config
import androidx.paging.PagedList
import androidx.paging.toLiveData
import com.rallaria.appocr.room.entity.HistoryRecordEntity
import com.rallaria.appocr.room.repository.HistoryRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val historyRepository: HistoryRepository = HistoryRepository(application)

    /**
     * Obtained once at construction, so every observer shares this one instance.
     */
    val newData = historyRepository.queryEntity()

    /**
     * Paged view of query(): pages of 20 items, placeholders for rows not yet loaded, and at most
     * 100 items kept in memory before pages are dropped.
     */
    val allData =
        historyRepository.query().toLiveData(
            Config(
                pageSize = 20,
                enablePlaceholders = true,
                maxSize = 100
            )
        )

    fun insert(historyRecordEntity: HistoryRecordEntity) = viewModelScope.launch {
        historyRepository.insert(historyRecordEntity)
    }

    fun update(historyRecordEntity: HistoryRecordEntity) = viewModelScope.launch {
        historyRepository.update(historyRecordEntity)
    }

    fun delete(id: Int) = viewModelScope.launch {
        historyRepository.delete(id)
    }

    fun deleteAll() = viewModelScope.launch {
        historyRepository.deleteAll()
    }

    fun deleteMultiple(entityList: MutableList<HistoryRecordEntity>) = viewModelScope.launch {
        historyRepository.deleteMultiple(entityList)
    }

    /**
     * Each call asks the repository again rather than reusing a stored LiveData.
     */
    fun queryEntityForId(id: Int) : LiveData<HistoryRecordEntity> {
        return historyRepository.queryEntityForId(id)
    }
}
