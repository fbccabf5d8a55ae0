/*
 * Room data-access interface for the alarm table: inserts and updates replace rows whose keys
 * clash, deletes match rows by primary key, and queries return alarms by id, by repeat day and
 * start time, or by overlap with a time window.
 */
package app.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lanmenix.wellbeing.core.data.database.entity.Alarm

@Dao
interface AlarmDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAlarm(alarm: Alarm): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateAlarms(vararg alarms: Alarm)

    @Delete
    fun deleteAlarms(vararg alarms: Alarm)

    @Query("Select * From alarm")
    fun fetchAllAlarms(): Array<Alarm>

    @Query("SELECT * FROM alarm WHERE id = :alarmId")
    fun getAlarmById(alarmId: Long): Alarm?

    @Query("Select * from alarm")
    fun getAllAlarms(): Array<Alarm>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplaceAlarm(alarm: Alarm): Long

    // Enabled alarms that repeat on the given day and started before the given time
    @Query("Select * From alarm where :day in (repeat) and enable = 1 and :time > start ")
    fun getCurrentAlarms(day: Int, time: Long): Array<Alarm>


    /**
     * Both bounds are inclusive, so a stored alarm spanning 100..200 overlaps a requested window
     * of 200..300.
     */
    @Query("SELECT * FROM alarm WHERE (start <= :end) AND (end >= :start)")
    fun getAlarmsInRange(start: Long, end: Long): Array<Alarm>

}
