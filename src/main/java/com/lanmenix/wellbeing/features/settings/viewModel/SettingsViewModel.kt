/*
 * Holds the state of the alarm settings screen. It loads alarms from the repository, names them by
 * sortFlag, and publishes through LiveData the list, a selection map of editable alarms, this
 * month's completed-sleep days and the remaining skips. refreshData starts the load and the two
 * counters, while onResume refreshes only the completed days. During the load, canChangeNow runs
 * on each alarm and fills skipResults. deleteSelectedAlarms reads the selection map that
 * loadAlarms builds, so a load must come first for anything to be deleted.
 */
package com.lanmenix.wellbeing.features.settings.viewModel

import logging.AppLog
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.application.WellBeingApplication
import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import com.lanmenix.wellbeing.features.base.BaseViewModel
import app.alarm.AlarmDao
import app.alarm.AlarmSchedulerImpl
import calendar.CalendarTime
import app.lock.LockImplUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.stage.StageManager
import app.statistics.ActionStatistics
import app.wellbeing.util.DeviceRebootUtil
import app.wellbeing.util.PreferenceStore
import app.wellbeing.util.RepeatDays
import app.wellbeing.util.WellBeingUtils
import java.util.Calendar
import kotlin.math.abs

class SettingsViewModel : BaseViewModel() {

    companion object {
        private const val TAG = "SettingsViewModel"
    }

    /**
     * Typed as AlarmDao and fetched from AlarmSchedulerImpl only on first use.
     */
    private val repository: AlarmDao by lazy {
        AlarmSchedulerImpl.getInstance(WellBeingApplication.instance)
    }

    private var reminderEnabled = false

    /**
     * Gets entries only from canChangeNow, and only false ones, keyed by alarm id. A later true
     * result does not remove an earlier false entry, and nothing here clears the map.
     */
    val skipResults = HashMap<Long, Boolean>()

    /**
     * Written by the StageManager listener that refreshData registers.
     */
    var isReminderEnabled: Boolean
        get() = reminderEnabled
        set(value) {
            reminderEnabled = value
        }

    val alarmList = MutableLiveData<ArrayList<Alarm>>()

    /**
     * Maps each editable alarm id to its checked state. loadAlarms posts a fresh map in which
     * every entry is false.
     */
    private val selectionMap = MutableLiveData<MutableMap<Long, Boolean>>()

    val selectionLiveData: MutableLiveData<MutableMap<Long, Boolean>>
        get() {
            return selectionMap
        }

    /**
     * Posted after a deletion with each deleted id mapped to true, even when the repository call
     * threw.
     */
    private val deletedMap = MutableLiveData<MutableMap<Long, Boolean>>()

    val deletedLiveData: MutableLiveData<MutableMap<Long, Boolean>>
        get() {
            return deletedMap
        }

    private val completeDays = MutableLiveData<Int>()

    val completeDaysLiveData: MutableLiveData<Int>
        get() {
            return completeDays
        }

    /**
     * Never negative, because refreshData clamps the computed count at 0.
     */
    private val remainingSkips = MutableLiveData<Int>()

    val remainingSkipsLiveData: MutableLiveData<Int>
        get() {
            return remainingSkips
        }

    private fun loadAlarms() {
        launchCoroutine {
            // Tells a database that is not created yet apart from one that really holds no alarms.
            val hasInited = PreferenceStore.getInstance().read("initialed_database", false)
            val listInstance = repository.loadAlarms()
            AppLog.log.info(
                TAG, "has database init:$hasInited, list:${listInstance.isNotEmpty()}"
            )
            val newList = ArrayList<Alarm>()
            if (listInstance.isNotEmpty()) {
                // Counts only alarms whose sortFlag is neither 0 nor 1. The first such alarm gets
                // 1 in its name and the second gets 2, wherever they sit in the list.
                var index = 0
                listInstance.forEach {
                    if (it.sortFlag == 0) {
                        it.alarmName = WellBeingApplication.instance.getString(R.string.main_night_sleep)
                    } else if (it.sortFlag == 1) {
                        it.alarmName = WellBeingApplication.instance.getString(R.string.main_moon_sleep)
                    } else {
                        it.alarmName = String.format(
                            WellBeingApplication.instance.getString(R.string.main_other_sleep), ++index
                        )
                    }
                    newList.add(it)
                    // The Boolean result is ignored. The call is made only so that alarms which
                    // cannot change now are recorded in skipResults.
                    canChangeNow(it)
                }
                alarmList.postValue(newList)

                // Only alarms passing canEdit enter the selection map, so selection and deletion
                // never reach the others.
                val arrayList = ArrayList<Alarm>()
                for (item in listInstance) {
                    if (item.canEdit()) {
                        arrayList.add(item)
                    }
                }

                val map = mutableMapOf<Long, Boolean>()
                arrayList.forEach {
                    map[it.id] = false
                }

                selectionLiveData.postValue(map)
                AppLog.log.info(TAG, "getAlarmData() edit size: ${selectionLiveData.value?.size}")
            } else {
                // When the list is empty and the init flag is unset, the empty result is shown
                // and the list is queried again after a delay.
                if (!hasInited) {
                    // 数据库可能还没有创建, 启动一个延时任务重新查询
                    val handler = Handler(Looper.getMainLooper())
                    // A retry that again finds an empty list with the flag unset schedules another
                    // one. Polling therefore repeats every 300 ms until alarms appear or the flag
                    // is set.
                    handler.postDelayed(
                        {
                            AppLog.log.info(TAG, "database not init, query data after 200ms")
                            loadAlarms()
                        },
                        300
                    )
                }
                alarmList.postValue(newList)
                selectionLiveData.postValue(mutableMapOf())
            }

        }
    }

    /**
     * Expects the stored value as "count,month", with the month in Calendar's zero-based form. For
     * example, "5,3" read in April gives 5, and read in May gives 0.
     */
    private fun readCompleteDays(): Int {
        val completeInfo = PreferenceStore.getInstance().readSecure("complete_sleep_days", "")
        val currentMonth = Calendar.getInstance().get(Calendar.MONTH)
        var days = 0
        val split = completeInfo.split(",")
        // An empty or malformed value throws, on the number parse or on the missing second part.
        // The exception is caught and the method returns 0.
        try {
            val count = split[0].toInt()
            if (split[1].toInt() == currentMonth) {
                days = count
            }
        } catch (e: Exception) {
            AppLog.log.error(TAG, "get complete count cause error")
        }
        return days
    }
    
    fun refreshData() {
        loadAlarms()
        launchCoroutine {
            // Reminders count as enabled only while the alarm is in time and a lock task is
            // running.
            StageManager.getInstance(WellBeingApplication.instance).setAlarmListener { isInTime, _ ->
                isReminderEnabled = isInTime && LockImplUtil.isInLockTask
            }
        }
        launchCoroutine {
            // Three skips are allowed per month, less this month's reboots. For example, 1 reboot
            // leaves 2, and 5 reboots give -2, which is posted as 0.
            val remainingCount = 3 - DeviceRebootUtil.getRebootCountThisMonth()
            completeDaysLiveData.postValue(readCompleteDays())
            remainingSkipsLiveData.postValue(if (remainingCount < 0) 0 else remainingCount)
        }
    }

    fun switchAlarm(alarm: Alarm, failed: () -> Unit) {
        launchCoroutine {
            val result = repository.updateAlarm(alarm)
            // The repository returns -2 when the update fails. The caller's rollback runs first,
            // then the toast message is posted.
            if (result == -2L) {
                failed.invoke()
                messageData.postValue(WellBeingApplication.instance.getString(R.string.db_not_ready_toast))
            } else {
                // Statistics are reported only when an alarm is switched on, and only for sortFlag
                // 0 or 1.
                if (alarm.enable) {
                    if (alarm.sortFlag == 0) {
                        ActionStatistics.getInstance().reportClickNight()
                    } else if (alarm.sortFlag == 1) {
                        ActionStatistics.getInstance().reportClickMoon()
                    }
                }
            }
        }
    }

    /**
     * Only the completed-days count is reloaded here. The list and the skips wait for refreshData.
     */
    override fun onResume() {
        launchCoroutine {
            completeDaysLiveData.postValue(readCompleteDays())
        }
    }

    fun addAlarm(alarm: Alarm, success: () -> Unit) {
        // Set synchronously, before the insert starts.
        resultData.value = (true to null)
        AppLog.log.debug(TAG, "addAlarm: start= ${alarm.start} end=${alarm.end}")
        viewModelScope.launch(Dispatchers.IO) {
            val result = repository.addAlarm(alarm)
            // The repository returns -1 when the insert fails. Otherwise the result is the new row
            // id, which is copied into the alarm before it is reported.
            if (result == -1L) {
                messageData.postValue(WellBeingApplication.instance.getString(R.string.db_not_ready_toast))
            } else {
                alarm.id = result
                ActionStatistics.getInstance().reportCreateNewTask(alarm.toString())
                // Runs on an IO thread, so any UI work in the callback must switch threads itself.
                success.invoke()
            }
        }
    }

    /**
     * Returns false only for an enabled alarm that the user may not modify, when it is scheduled
     * today, starts within the next hour and has no skip record from this weekday and hour. Every
     * other case returns true.
     */
    fun canChangeNow(alarm: Alarm): Boolean {
        AppLog.log.info(TAG, "calc Alarm In One Hours or Lock Times $alarm")
        var skippedAt: CalendarTime?
        var skippedStart: CalendarTime?
        var skippedEnd: CalendarTime?
        val record = PreferenceStore.getInstance().read("skip_task_times", "")
        // The record is stored as "skippedAt,start,end" in milliseconds. Anything other than three
        // parts means there is no skip. Only skippedAt is used below.
        val split = record.split(",")
        if (split.size == 3) {
            skippedAt = CalendarTime(split[0].toLong())
            skippedStart = CalendarTime(split[1].toLong())
            skippedEnd = CalendarTime(split[2].toLong())
        } else {
            skippedAt = null
            skippedStart = null
            skippedEnd = null
        }

        // 结果为 false 时写入 skipResults
        val saveResult: (Boolean) -> Boolean = { result ->
            if (!result) {
                AppLog.log.info(TAG, "Alarm In One Hours $alarm")
                skipResults[alarm.id] = result
            }
            result
        }

        AppLog.log.info(TAG, "calc Alarm In One Hours skip record: $record")
        if (!alarm.allowedModify && alarm.enable) {
            val currentTime = CalendarTime()
            val todayRepeatDays = RepeatDays.toWeekDays(intArrayOf(currentTime.dayOfWeek))
            // A one-time alarm counts as scheduled today. A repeating alarm counts only if its
            // repeat days include today's weekday.
            var containsDay = alarm.isOnlyOnce
            if (!containsDay) {
                containsDay = alarm.repeat.firstOrNull {
                    it == todayRepeatDays[0]
                } != null
            }
            return if (containsDay) {
                val alarmTime = CalendarTime(alarm.start)

                // Gives the seconds from now to the alarm's time of day, adding 24 hours when its
                // hour is earlier. At 22:30 an alarm at 23:15 gives 2700. At 23:40 an alarm at
                // 0:20 gives 2400. At 22:50 an alarm at 22:10 has the same hour, so the result is
                // -2400, which falls outside the window.
                val differTime = if (alarmTime.hour < currentTime.hour) {
                    ((alarmTime.hour + 24) * 60 * 60 - currentTime.hour * 60 * 60 + alarmTime.minute * 60 - currentTime.minute * 60)
                } else {
                    (alarmTime.hour * 60 * 60 - currentTime.hour * 60 * 60 + alarmTime.minute * 60 - currentTime.minute * 60)
                }

                AppLog.log.info(TAG, "calc time distance $differTime, ${(differTime in 0..3600)}")
                // Inside the one-hour window, a skip made at the current weekday and hour still
                // allows changes.
                if (differTime in 0..3600) {
                    // 跳过记录与当前时间在同一天同一小时时返回 true
                    if (skippedAt != null
                        && ((abs(skippedAt.dayOfWeek - currentTime.dayOfWeek) == 0))
                        && (abs(skippedAt.hour - currentTime.hour) == 0)
                    ) {
                        saveResult(true)
                    } else {
                        saveResult(false)
                    }
                } else {
                    saveResult(true)
                }
            } else {
                saveResult(true)
            }
        } else {
            return saveResult(true)
        }
    }

    fun deleteSelectedAlarms() {
        launchCoroutine {
            val selectedIds = ArrayList<Long>()
            val deletedMap = HashMap<Long, Boolean>()
            AppLog.log.info(TAG, "delect start size${selectionLiveData.value?.size}")
            // Collects only the ids that are checked.
            selectionLiveData.value?.forEach { item ->
                if (item.value) {
                    selectedIds.add(item.key)
                    deletedMap[item.key] = true
                    AppLog.log.error(TAG, "item.key = ${item.key}"+"item.value = ${item.value}")
                }
            }
            val deletedIds = selectedIds.toLongArray()
            if (deletedIds.isNotEmpty()) {
                // A failed delete is only logged. The lists below are still updated as if it
                // succeeded.
                try {
                    repository.deleteAlarms(deletedIds)
                    AppLog.log.error(TAG,"cancel success")
                }catch (e:Exception){
                    AppLog.log.error(TAG,e.message)
                }

                deletedLiveData.postValue(deletedMap)
                // Removes the deleted alarms from the current list object in place, without
                // posting a new value.
                deletedIds.forEach { id: Long ->
                    alarmList.value?.firstOrNull { it.id == id }?.let { alarm ->
                        alarmList.value?.remove(alarm)
                    }
                }
                // If the deleted alarms include the stored skip alarm, that stored alarm is
                // cleared.
                val skipAlarm = WellBeingUtils.getSkipAlarm()
                if (skipAlarm != null && deletedIds.contains(skipAlarm.id)) {
                    WellBeingUtils.clearSkipAlarm()
                }
            }
            // The deleted tasks leave the selection; the others stay in it, unselected, so
            // select-all and the title still count against the editable tasks.
            selectionLiveData.value?.let { selection ->
                deletedIds.forEach { selection.remove(it) }
                selection.keys.forEach { selection[it] = false }
            }
            AppLog.log.info(TAG, "delect success?")
        }
    }

}
