/*
 * Room database holding only the history table, at schema version 1. getInstance builds one shared
 * instance on first use, and callers reach the table through getHistoryDao.
 */
package com.rallaria.appocr.room.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.rallaria.appocr.DATA_BASE_NAME
import com.rallaria.appocr.room.dao.HistoryDao
import com.rallaria.appocr.room.entity.HistoryRecordEntity

@Database(entities = [HistoryRecordEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase: RoomDatabase() {
    /**
     * Room generates the body of this DAO getter.
     */
    abstract fun getHistoryDao(): HistoryDao

    //TODO 数据库更新。待完善
    companion object {
        /**
         * Volatile so that the unlocked first check in getInstance sees an instance published
         * under the lock.
         */
        @Volatile
        private var instance: AppDatabase? = null
        fun getInstance(context: Context):AppDatabase {
            // Double-checked locking keeps two threads that call together from opening two
            // databases.
            if(instance == null){
                synchronized(this){
                    if(instance == null) instance = buildDatabase(context)
                }
            }
            return instance!!
        }

        // 1 -> 添加字段
        private val MIGRATION_PLUS = object : Migration(1,2){
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE subject ADD COLUMN imageMode INTEGER ")
                database.execSQL("ALTER TABLE subject ADD COLUMN title TEXT ")
                database.execSQL("ALTER TABLE subject ADD COLUMN description TEXT")

                database.execSQL("ALTER TABLE chapter ADD COLUMN imageMode INTEGER ")
                database.execSQL("ALTER TABLE chapter ADD COLUMN title TEXT ")
                database.execSQL("ALTER TABLE chapter ADD COLUMN description TEXT")
            }
        }

        // 2 -> 移除字段
        private val MIGRATION_LESS = object : Migration(1,2){
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE TABLE_NAME_TEMP (" +
                            "id INTEGER PRIMARY KEY NOT NULL," + // id 不能去掉
                            "等等字段)"
                )
                database.execSQL("INSERT INTO TABLE_NAME_TEMP(id,等等字段) SELECT id,等等字段 FROM TABLE_NAME_OLD")

                database.execSQL("DROP TABLE TABLE_NAME_OLD")

                database.execSQL("ALTER TABLE TABLE_NAME_TEMP RENAME TO TABLE_NAME_OLD")

            }
        }

        /**
         * Uses applicationContext so the singleton holds no reference to the Activity or Service
         * that was passed in; the file is named by DATA_BASE_NAME.
         */
        private fun buildDatabase(context: Context):AppDatabase{
            return Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                DATA_BASE_NAME
            )
                .build()
        }
    }

}
