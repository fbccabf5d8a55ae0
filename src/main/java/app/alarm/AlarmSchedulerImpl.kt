package app.alarm

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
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

  private val alarmRepository: AlarmAdapter = AlarmAdapter(context = context)

  private fun cancelIntents(vararg ids: Long) {
    for (id in ids) {
      cancelAlarm(createCancelIntent(context, id))
    }
  }

  // Returns the alarm id when the repository update returns 1, else -2
  private fun resolveAlarmId(alarm: Alarm): Long {
    return if ((alarmRepository.updateAlarm(alarm) == 1)) alarm.id else -2
  }

  private fun recordSkipTask(alarm: Alarm) {
    val tmpTimes =
      CalendarTime().millis.toString() + "," + alarm.start + "," + alarm.end
    AppLog.log.debug("WellBeginAlarmManager", "skip task record:$tmpTimes")
    PreferenceStore.getInstance().write("skip_task_times", tmpTimes)
  }

  // Seconds from now until the shifted task start, wrapping past midnight
  private fun isInSkipWindow(skipCurrentTask: Boolean, task: Alarm): Boolean {
    var skipFlag = false
    if (skipCurrentTask) {
      val now = CalendarTime()
      val end = CalendarTime(task.start - 36000)
      val tmpValue =
        if (end.hour < now.hour) {
          (end.hour + 24) * 60 * 60 - now.hour * 60 * 60 +
          end.minute * 60 - now.minute * 60
        } else {
          end.hour * 60 * 60 - now.hour * 60 * 60 +
          end.minute * 60 - now.minute * 60
        }
      AppLog.log.info(
        "WellBeginAlarmManager",
        "reset SkipFlag now is = $now start：$end tmpValue:$tmpValue"
      )
      if (tmpValue in 0..<3601) {
        skipFlag = true
      }
    }
    return skipFlag
  }


  override suspend fun loadAlarms(): Array<Alarm> {
    val rets = alarmRepository.queryAllAlarms()
    val now = System.currentTimeMillis()
    AppLog.log.debug("WellBeginAlarmManager", "queryAllAlarm():" + rets?.size)

    if (rets == null) {
      AppLog.log.debug("WellBeginAlarmManager", "queryAllAlarm():" + rets?.size)
      return emptyArray()
    }

    for (task in rets) {
      if (task.isOnlyOnce() && now > task.end) {
        AppLog.log.debug("WellBeginAlarmManager", "is out of date task: $task ")
        task.enable = false
        insertAlarm(task)
      }
    }

    AppLog.log.debug("WellBeginAlarmManager", "queryAllAlarm():" + rets.size)
    return rets
  }


  override suspend fun insertAlarm(alarm: Alarm): Long {
    return if (alarm.enable) {
      val updatedTask = resetOnceTask(task = alarm)

      if (alarmRepository.hasNoConflict(updatedTask)) {
        val result = resolveAlarmId(alarm)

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
      val result = resolveAlarmId(alarm)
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
    val now = alarmRepository.queryCurrentAlarm()
    return  now ?: emptyArray()
  }


  override suspend fun updateAlarm(alarm: Alarm): Long {
    val updatedTask = resetOnceTask(task = alarm)

    val result = if (alarmRepository.hasNoConflict(updatedTask)) {
      val id = alarmRepository.addAlarm(updatedTask)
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
      return  alarmRepository.queryAlarmById(id)
  }


  override suspend fun deleteAlarms(ids: LongArray) {
    alarmRepository.cancelAlarms(*ids)
    cancelIntents(*ids)
    sendDisableAlarm(alarmIds = ids)
  }

  override fun scheduleAlarm(triggerTime: Long, pending: PendingIntent?) {
    DeviceAlarmManager(context)
      .scheduleAlarm(triggerTime, pending)
  }

  override fun requestNextAlarm(skipCurrent: Boolean) {
    AppLog.log.debug(
      "WellBeginAlarmManager",
      "request next alarm : Skip Current: $skipCurrent"
    )
    GlobalScope.launch {
      val currentAlarms: Array<Alarm> = queryAlarms()
      for (alarm in currentAlarms) {
        val value: Boolean = isInSkipWindow(skipCurrent, alarm)
        AppLog.log.debug(
          "WellBeginAlarmManager",
          "request next all alarm: " +
              value + ", " + alarm
        )
        if (value) PreferenceStore.getInstance()
          .write(
            "skip_time", alarm.end.toString()
          )
        setTaskAlarm(alarm, value)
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
      val stageInfo = StageManager.getInstance(context).lockAlarm(alarm, isSkipTask)
      if (stageInfo.isValid) {
        scheduleAlarm(stageInfo.getTaskId(), stageInfo.pendingIntent)
        if (isSkipTask) {
          recordSkipTask(alarm = alarm)
          updateSkipTask(alarm, stageInfo)
        }
      } else {
        alarm.enable = false
        resolveAlarmId(alarm)
        AppLog.log.debug("WellBeginAlarmManager", "stage is invalid cancel set alarm:$alarm")
        cancelAlarm(createCancelIntent(context, alarm.id))
      }
    } else {
      AppLog.log.debug("WellBeginAlarmManager", "disable alarm. cancel next alarm:$alarm")
      cancelAlarm(createCancelIntent(context, alarm.id))
    }
  }

  private fun sendDisableAlarm(alarmIds: LongArray) {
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
    task.end = lockTime + (bEnd - bStart)
    AppLog.log.debug(
      "WellBeginAlarmManager",
      "{b_start:" + bStart + "(" + CalendarTime(bStart).formatDateTime() + "),b_end:" + bEnd + "(" + CalendarTime(bEnd) + ")}" +
          "{a_start:" + lockTime + "(" + CalendarTime(lockTime).formatDateTime() + "),a_end:" + task.end + "(" + CalendarTime(
        task.end
      ) + ")}"
    )
    resolveAlarmId(task)
  }


  override fun cancelAlarm(cancelIntent: PendingIntent) {
    DeviceAlarmManager(context).cancelAlarm(cancelIntent = cancelIntent)
  }


  private fun resetOnceTask(task: Alarm): Alarm {
    AppLog.log.debug("WellBeginAlarmManager", "reset once task end distance from")
    if (AppLog.log.isDebug()) {
      val error = Exception()
      error.printStackTrace()
    }

    if (task.enable && task.isOnlyOnce()) {
      val taskTs = Calendar.getInstance()
      taskTs.timeInMillis = task.start
      val svTs = Calendar.getInstance()
      val taskHour = taskTs.get(Calendar.HOUR_OF_DAY)
      val taskMinute = taskTs.get(Calendar.MINUTE)
      val svHour = svTs.get(Calendar.HOUR_OF_DAY)
      val svMinute = svTs.get(Calendar.MINUTE)
      var isLate = false

      if (taskTs.get(Calendar.DAY_OF_YEAR) != svTs.get(Calendar.DAY_OF_YEAR)) {
        AppLog.log.debug(
          "WellBeginAlarmManager",
          "need reset once task now :${svTs.timeInMillis} task is:${task}"
        )
        if (taskHour < svHour || (taskHour == svHour && taskMinute < svMinute)) {
          isLate = true
        }
      } else if (taskTs.timeInMillis < svTs.timeInMillis) {
        isLate = true
      }

      val resetTs = WellBeingUtils.calendarFromMillis(task.start)
      val result = task.end - task.start
      AppLog.log.debug("WellBeginAlarmManager", "reset once task end distance from start:$result")
      val end = resetTs.timeInMillis + result

      if (isLate) {
        task.start = resetTs.timeInMillis + 86_400_000L
        task.end = end + 86_400_000L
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
      return AlarmSchedulerImpl(context.applicationContext)
    }

    @Volatile
    private var instance: AlarmDao? = null

    /**
     * The one task manager of the process, made on first use.
     */
    fun getInstance(context: Context): AlarmDao {
      return instance ?: synchronized(this) {
        instance ?: create(context).also { instance = it }
      }
    }
  }

}
