/*
 * Declares the two DAOs that Room generates and empties both tables together.
 */
package com.lanmenix.wellbeing.core.data.database

import androidx.room.RoomDatabase
import app.data.dao.AlarmDao
import app.data.dao.HolidayDao

/**
 * The app's Room database (t_alarm, t_holiday); WellBeingDatabase_Impl is its generated part.
 */
abstract class WellBeingDatabase : RoomDatabase() {
    abstract fun alarmDao(): AlarmDao

    abstract fun holidayDao(): HolidayDao

    /**
     * Both deletes run in one transaction: if either throws, endTransaction runs without success
     * and rolls back, so both tables stay as they were.
     */
    override fun clearAllTables() {
        val db = openHelper.writableDatabase
        beginTransaction()
        try {
            db.execSQL("DELETE FROM `t_alarm`")
            db.execSQL("DELETE FROM `t_holiday`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }
}
