package app.alarm

import com.lanmenix.wellbeing.core.data.database.entity.Alarm

/**
 * Every implementation also has to schedule and cancel alarms through AlarmScheduler.
 */
interface AlarmDao : AlarmScheduler {

    suspend fun loadAlarms(): Array<Alarm>

    suspend fun updateAlarm(alarm: Alarm): Long

    suspend fun queryAlarms(): Array<Alarm>

    suspend fun addAlarm(alarm: Alarm): Long

    fun setTaskAlarm(alarm: Alarm, isSkipTask: Boolean = false)

    suspend fun getAlarmById(id: Long): Alarm?

    suspend fun deleteAlarms(ids: LongArray)

    /**
     * 规划下次关机唤醒
     */
    fun requestNextAlarm(skipCurrent: Boolean = false)

    /**
     * Plans the tasks' next stages again (after a time change outside any lock time).
     */
    fun lockTaskInfoReset(skipCurrent: Boolean)


}
