/*
 * Keeps alarms in storage through AlarmAdapter and keeps the device alarm for each one in step
 * with it. Adding or enabling runs resetOnceTask, checks for conflicts, stores the alarm and then
 * calls setTaskAlarm, which asks StageManager for the next stage and schedules its PendingIntent.
 * Disabling or deleting cancels the device alarm through the matching cancel intent and passes the
 * ids to AlarmService. requestNextAlarm re-plans every current alarm on a background coroutine and
 * can move alarms that start within the next hour to their lock time. One shared instance comes
 * from getInstance.
 */
package app.alarm

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.format.DateUtils
import app.stage.StageManager
import app.stage.TaskLockInfo
import logging.AppLog
import app.wellbeing.util.PreferenceStore
import app.wellbeing.util.WellBeingUtils
import calendar.CalendarTime
import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import com.lanmenix.wellbeing.services.AlarmService
import java.util.Calendar
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AlarmSchedulerImpl(
  private val context: Context
) : AlarmDao {

  private val alarmAdapter: AlarmAdapter = AlarmAdapter(context = context)

  private fun cancelIntents(vararg ids: Long) {
    for (id in ids) {
      cancelAlarm(createCancelIntent(context, id))
    }
  }

  // Returns the alarm id when the repository update returns 1, else -2
  private fun updateStoredAlarm(alarm: Alarm): Long {
    return if ((alarmAdapter.updateAlarm(alarm) == 1)) alarm.id else -2
  }

  /**
   * Writes a "now,start,end" millis string under "skip_task_times" each time a task is skipped.
   */
  private fun recordSkipTask(alarm: Alarm) {
    val skipRecord =
      CalendarTime().millis.toString() + "," + alarm.start + "," + alarm.end
    AppLog.log.debug("WellBeginAlarmManager", "skip task record:$skipRecord")
    PreferenceStore.getInstance().write("skip_task_times", skipRecord)
  }

  // Seconds from now until the shifted task start, wrapping past midnight
  private fun isInSkipWindow(skipCurrentTask: Boolean, task: Alarm): Boolean {
    var skipFlag = false
    if (skipCurrentTask) {
      val now = CalendarTime()
      val start = CalendarTime(task.start - 36000)
      // Only hour and minute count. With start 23:40 and now 23:00 this gives 2400; with start
      // 01:30 and now 23:00 it gives 25h − 23h + 30 min = 9000. With the same hour and an earlier
      // minute the result is negative, because only a smaller hour wraps.
      val secondsToStart =
        if (start.hour < now.hour) {
          (start.hour + 24) * 60 * 60 - now.hour * 60 * 60 +
          start.minute * 60 - now.minute * 60
        } else {
          start.hour * 60 * 60 - now.hour * 60 * 60 +
          start.minute * 60 - now.minute * 60
        }
      AppLog.log.info(
        "WellBeginAlarmManager",
        "reset SkipFlag now is = $now start：$start tmpValue:$secondsToStart"
      )
      // Accepts 0 through 3600 seconds, so a start exactly one hour ahead still counts.
      if (secondsToStart in 0..<3601) {
        skipFlag = true
      }
    }
    return skipFlag
  }


  override suspend fun loadAlarms(): Array<Alarm> {
    val alarms = alarmAdapter.queryAllAlarms()
    val now = System.currentTimeMillis()
    AppLog.log.debug("WellBeginAlarmManager", "queryAllAlarm():" + alarms?.size)

    // A null result from the adapter gives an empty array, not an error.
    if (alarms == null) {
      AppLog.log.debug("WellBeginAlarmManager", "queryAllAlarm():" + alarms?.size)
      return emptyArray()
    }

    for (task in alarms) {
      // An expired once-only task is disabled in place, so the returned array already shows enable
      // = false. updateAlarm also stores it, cancels its device alarm and notifies AlarmService.
      if (task.isOnlyOnce() && now > task.end) {
        AppLog.log.debug("WellBeginAlarmManager", "is out of date task: $task ")
        task.enable = false
        updateAlarm(task)
      }
    }

    AppLog.log.debug("WellBeginAlarmManager", "queryAllAlarm():" + alarms.size)
    return alarms
  }


  override suspend fun updateAlarm(alarm: Alarm): Long {
    return if (alarm.enable) {
      // resetOnceTask changes the task it is given and returns it, so alarm and updatedTask are
      // the same object and the shifted times get stored.
      val updatedTask = resetOnceTask(task = alarm)

      // On a conflict nothing is stored or scheduled, and the caller gets −2.
      if (alarmAdapter.hasNoConflict(updatedTask)) {
        val result = updateStoredAlarm(alarm)

        if (result != -2L) {
          setTaskAlarm(alarm = alarm)
        } else {
          AppLog.log.error("WellBeginAlarmManager", "realUpdateTask cause error ret:" + result)
        }
        result
      } else {
        -2L
      }

    } else {
      AppLog.log.debug("WellBeginAlarmManager", "update disable alarm:" + alarm)
      // The device alarm is cancelled and AlarmService notified only after the store reports
      // success.
      val result = updateStoredAlarm(alarm)
      if (result != -2L) {
        cancelAlarm(createCancelIntent(context, alarm.id))
        sendDisableAlarm(longArrayOf(alarm.id))
      } else {
        AppLog.log.error("WellBeginAlarmManager", "realUpdateTask cause error ret:" + result)
      }
      result
    }
  }

  override suspend fun queryAlarms(): Array<Alarm> {
    return alarmAdapter.queryCurrentAlarm() ?: emptyArray()
  }


  override suspend fun addAlarm(alarm: Alarm): Long {
    val updatedTask = resetOnceTask(task = alarm)

    // A conflict returns −1 here, unlike updateAlarm's −2. The new id is set on the task before
    // scheduling, so its intents use the stored id.
    val result = if (alarmAdapter.hasNoConflict(updatedTask)) {
      val id = alarmAdapter.addAlarm(updatedTask)
      updatedTask.id = id
      setTaskAlarm(updatedTask)
      id
    } else {
      -1L
    }
    AppLog.log.debug("WellBeginAlarmManager", "addTask():" + result)
    return result
  }

  override suspend fun getAlarmById(id: Long): Alarm? {
      return  alarmAdapter.queryAlarmById(id)
  }


  override suspend fun deleteAlarms(ids: LongArray) {
    // Storage first, then one device cancel per id, then a single notice for all ids.
    alarmAdapter.cancelAlarms(*ids)
    cancelIntents(*ids)
    sendDisableAlarm(alarmIds = ids)
  }

  override fun scheduleAlarm(triggerAtTime: Long, intent: PendingIntent?) {
    DeviceAlarmManager(context)
      .scheduleAlarm(triggerAtTime, intent)
  }

  override fun requestNextAlarm(skipCurrent: Boolean) {
    AppLog.log.debug(
      "WellBeginAlarmManager",
      "request next alarm : Skip Current: $skipCurrent"
    )
    // Returns at once; the query and rescheduling run later on GlobalScope.
    GlobalScope.launch {
      val currentAlarms: Array<Alarm> = queryAlarms()
      for (alarm in currentAlarms) {
        val inSkipWindow: Boolean = isInSkipWindow(skipCurrent, alarm)
        AppLog.log.debug(
          "WellBeginAlarmManager",
          "request next all alarm: " +
              inSkipWindow + ", " + alarm
        )
        // When several alarms are in the window, the last one's end is what stays in "skip_time".
        if (inSkipWindow) PreferenceStore.getInstance()
          .write(
            "skip_time", alarm.end.toString()
          )
        setTaskAlarm(alarm, inSkipWindow)
      }
      if (currentAlarms.isEmpty()) AppLog.log.debug(
        "WellBeginAlarmManager", "query current alarm is empty"
      )
    }
  }

  /**
   * Plans every current task's next stage again, as [requestNextAlarm] does.
   */
  override fun lockTaskInfoReset(skipCurrent: Boolean) {
    requestNextAlarm(skipCurrent)
  }

  override fun setTaskAlarm(alarm: Alarm, isSkipTask: Boolean) {
    if (alarm.enable) {
      AppLog.log.debug("WellBeginAlarmManager", "get next task stage")
      val stageInfo = StageManager.getInstance(context).nextStage(alarm, isSkipTask)
      if (stageInfo.isValid) {
        // For a skipped task, scheduling comes first; then the skip is recorded and the task is
        // moved to the stage's lock time.
        scheduleAlarm(stageInfo.getTriggerTime(), stageInfo.pendingIntent)
        if (isSkipTask) {
          recordSkipTask(alarm = alarm)
          updateSkipTask(alarm, stageInfo)
        }
      } else {
        // An alarm with no valid next stage is disabled and stored. Unlike updateAlarm,
        // AlarmService is not notified here.
        alarm.enable = false
        updateStoredAlarm(alarm)
        AppLog.log.debug("WellBeginAlarmManager", "stage is invalid cancel set alarm:$alarm")
        cancelAlarm(createCancelIntent(context, alarm.id))
      }
    } else {
      AppLog.log.debug("WellBeginAlarmManager", "disable alarm. cancel next alarm:$alarm")
      cancelAlarm(createCancelIntent(context, alarm.id))
    }
  }

  private fun sendDisableAlarm(alarmIds: LongArray) {
    // The ids go under "intent_key_alarm_ids" as a long array.
    val intent = Intent("com.lanmenix.wellbeing.ACTION_DISABLE_ALARM")
    intent.putExtra("intent_key_alarm_ids", alarmIds)
    AlarmService.cancelNotifyWithIntent(context, intent)
  }


  private fun updateSkipTask(task: Alarm, stageInfo: TaskLockInfo) {
    AppLog.log.debug("WellBeginAlarmManager", "update skip Task:$task")
    val bStart = task.start
    val bEnd = task.end
    val lockTime = stageInfo.getLockTime()
    task.start = lockTime
    // The length is kept. Start 08:00 and end 09:30 with a 10:00 lock time become 10:00 to 11:30.
    task.end = lockTime + (bEnd - bStart)
    AppLog.log.debug(
      "WellBeginAlarmManager",
      "{b_start:" + bStart + "(" + CalendarTime(bStart).formatDateTime() + "),b_end:" + bEnd + "(" + CalendarTime(bEnd) + ")}" +
          "{a_start:" + lockTime + "(" + CalendarTime(lockTime).formatDateTime() + "),a_end:" + task.end + "(" + CalendarTime(
        task.end
      ) + ")}"
    )
    updateStoredAlarm(task)
  }


  override fun cancelAlarm(cancelIntent: PendingIntent) {
    DeviceAlarmManager(context).cancelAlarm(cancelIntent = cancelIntent)
  }


  private fun resetOnceTask(task: Alarm): Alarm {
    AppLog.log.debug("WellBeginAlarmManager", "reset once task end distance from")
    if (AppLog.log.isDebug()) {
      Exception().printStackTrace()
    }

    // Only enabled once-only tasks are shifted; every other task comes back as it was.
    if (task.enable && task.isOnlyOnce()) {
      val taskTs = Calendar.getInstance()
      taskTs.timeInMillis = task.start
      val nowTs = Calendar.getInstance()
      val taskHour = taskTs.get(Calendar.HOUR_OF_DAY)
      val taskMinute = taskTs.get(Calendar.MINUTE)
      val nowHour = nowTs.get(Calendar.HOUR_OF_DAY)
      val nowMinute = nowTs.get(Calendar.MINUTE)
      var isLate = false

      // On a different day-of-year, lateness is judged by time of day alone. A task at 07:00 on an
      // earlier day with now 09:15 is late. Because day-of-year ignores the year, the same date in
      // another year takes the full-timestamp branch.
      if (taskTs.get(Calendar.DAY_OF_YEAR) != nowTs.get(Calendar.DAY_OF_YEAR)) {
        AppLog.log.debug(
          "WellBeginAlarmManager",
          "need reset once task now :${nowTs.timeInMillis} task is:${task}"
        )
        if (taskHour < nowHour || (taskHour == nowHour && taskMinute < nowMinute)) {
          isLate = true
        }
      } else if (taskTs.timeInMillis < nowTs.timeInMillis) {
        isLate = true
      }

      val resetTs = WellBeingUtils.calendarFromMillis(task.start)
      // The original start-to-end length is added to the new start, so the task keeps its length
      // after the shift.
      val duration = task.end - task.start
      AppLog.log.debug("WellBeginAlarmManager", "reset once task end distance from start:$duration")
      val end = resetTs.timeInMillis + duration

      if (isLate) {
        // A late task moves one day past resetTs, and its end moves with it.
        task.start = resetTs.timeInMillis + DateUtils.DAY_IN_MILLIS
        task.end = end + DateUtils.DAY_IN_MILLIS
      } else {
        task.start = resetTs.timeInMillis
        task.end = end
      }
    }

    AppLog.log.debug("WellBeginAlarmManager", "after reset once task is:${task}")
    return task
  }

  companion object {

    fun create(context: Context): AlarmDao {
      // The application context is used, so the shared instance does not hold on to a
      // shorter-lived context.
      return AlarmSchedulerImpl(context.applicationContext)
    }

    @Volatile
    private var instance: AlarmDao? = null

    /**
     * The one task manager of the process, made on first use.
     */
    fun getInstance(context: Context): AlarmDao {
      // The instance is created once under the lock. Later calls get the same object whatever
      // context they pass.
      return instance ?: synchronized(this) {
        instance ?: create(context).also { instance = it }
      }
    }
  }

}
