/*
 * Wraps the alarm DAO taken from the shared database holder and adds scheduling checks on top of
 * it. Single inserts catch exceptions and report -1, and deletes build alarm objects that carry
 * only a key. isTimeSlotFree pairs a range query with repeat-day matching to decide whether a new
 * alarm collides with an enabled one. getCurrentAlarms turns the current Calendar day into the
 * repeat-day format before it queries.
 */
package app.data.repo

import app.data.db.DatabaseHolder
import logging.AppLog
import app.wellbeing.util.RepeatDays
import calendar.CalendarTime
import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import java.util.Calendar

class AlarmRepository {

    private val alarmDao = DatabaseHolder.getInstance().getDatabase().alarmDao()

    suspend fun insertAlarms(alarms: Array<Alarm>): Long {
        var operation: Long = -1
        for (alarm in alarms) {
            // Each result is a row id or -1 and is added to the starting -1, so inserts that
            // return ids 5 and 6 give 10.
            operation += insertAlarmSingle(alarm)
        }
        return operation

    }

    suspend fun insertAlarmSingle(alarm: Alarm): Long {
        return try {
            alarmDao.insertAlarm(alarm)
        } catch (ex: Exception) {
            AppLog.log.print("AlarmRepo", "insert exception")
            -1
        }
    }


    fun addAlarm(alarm: Alarm): Long {
        return alarmDao.insertOrReplaceAlarm(alarm)
    }

    suspend fun deleteAlarmsById(alarmId: LongArray) {
        // Room's @Delete matches rows by primary key, so an Alarm holding only its id is enough to
        // remove the row.
        alarmDao.deleteAlarms(
            *Array(alarmId.size) { Alarm().apply { id = alarmId[it] } }
        )
    }

    suspend fun isTimeSlotFree(newAlarm: Alarm): Boolean {

        val alarmBetweenStartEnd = alarmDao.getAlarmsInRange(newAlarm.start, newAlarm.end)
        AppLog.log.print("AlarmRepo", "there is exist:${alarmBetweenStartEnd.size} in this pools")

        val now = CalendarTime()
        val pickerRepeat = newAlarm.repeat.size

        // The repeat days are converted to Calendar day numbers so they can be compared with
        // today's day of week.
        val pickerStartTimeDow = RepeatDays.toCalendarDays(newAlarm.repeat)
        val todayInRepeat =
            pickerStartTimeDow.find { dow -> dow == now.dayOfWeek }

        val pickerNewDay = todayInRepeat != null
        val isOnceTimeAlarm = newAlarm.isOnlyOnce

        // Repeat days to compare against the alarms already in the time range
        val evalPickerRepeat = when {
            pickerNewDay -> {
                Array(pickerRepeat + 1) { index ->
                    if (index < pickerRepeat) newAlarm.repeat[index] else 0
                }.toIntArray()
            }

            isOnceTimeAlarm -> {
                RepeatDays.toWeekDays(
                    intArrayOf(
                        0,
                        now.dayOfWeek
                    )
                )
            }

            else -> {
                newAlarm.repeat
            }
        }

        // A stored alarm blocks the slot only if it is enabled, is not the alarm being edited
        // (same id), and shares at least one compared day.
        val conflictingAlarm = alarmBetweenStartEnd.find { alarm ->
            alarm.enable && alarm.id != newAlarm.id && evalPickerRepeat.any { day ->
                alarm.repeat.contains(day)
            }
        }

        AppLog.log.print("AlarmRepo", "there is exist task :${conflictingAlarm} ")

        return conflictingAlarm == null
    }


    suspend fun getAllAlarms(): Array<Alarm> {
        return alarmDao.fetchAllAlarms()
    }

    fun getAlarmsSync(): Array<Alarm> {
        return alarmDao.getAllAlarms()
    }

    suspend fun getAlarmById(alarmId: Long): Alarm? {
        return alarmDao.getAlarmById(alarmId)
    }

    suspend fun fetchAlarms(): Array<Alarm> {
        return alarmDao.fetchAllAlarms()
    }

    suspend fun getCurrentAlarms(): Array<Alarm> {
        val calendar = Calendar.getInstance()
        val currentTimeMillis = calendar.timeInMillis // Milliseconds since Jan 1, 1970
        val currentTaskDow = calendar.get(Calendar.DAY_OF_WEEK)
        // Convert the calendar day to the repeat day format
        val daysOfWeek = RepeatDays.toWeekDays(intArrayOf(currentTaskDow))
        AppLog.log.print(
            "AlarmRepo",
            "query current task Alarm ${daysOfWeek[0]} currentTimeMillis:${currentTimeMillis}"
        )

        // Only the first converted day is used, because exactly one Calendar day was passed in.
        return alarmDao.getCurrentAlarms(day = daysOfWeek[0], time = currentTimeMillis)
    }

    fun updateAlarms(vararg alarmTask: Alarm) {
        AppLog.log.print(
            "AlarmRepo",
            "DAO UPDATE SIZE ${alarmTask.size}"
        )

        alarmDao.updateAlarms(*alarmTask)
    }
}
