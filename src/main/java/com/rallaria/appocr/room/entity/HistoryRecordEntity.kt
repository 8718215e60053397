package com.rallaria.appocr.room.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "history")
data class HistoryRecordEntity(
    var content: String,
    var createTime: Long,
    var updateTime: Long? = null,
    var scanType: Int? = null,
    var picName: String? = null //截图名
) {
    // 主键id及选中与否（补充参数）
    @PrimaryKey(autoGenerate = true)
    var id = 0
    /**
     * Not a column, so it is false on every object Room reads back.
     */
    @Ignore
    var select = false
}
