/*
 * Decides, from stored alarms and the current clock, whether the device should be inside a lock
 * window, and turns system and app broadcasts into lock, unlock, notification and rescheduling
 * actions. handleIntent is the entry point: boot broadcasts go to onBoot, time and date changes
 * are queued on a main-looper handler and collapsed into one onTimeChanged, and the app's own
 * alarm broadcasts go to handleAlarmIntent by their extra code. Most paths call setAlarmListener,
 * which loads alarms on an IO coroutine and reports the first one whose window contains now, as
 * judged by isInternalInLockTime. nextStage, getLockTime, getDayOffset and buildTrigger work out
 * the next start time and choose which pending intent fires first. The counters and timestamps
 * kept in the companion are shared by every instance in the process.
 */
package app.stage

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Process
import android.os.SystemClock
import app.allowlist.AllowListProvider
import app.allowlist.LockRange
import calendar.CalendarTime
import com.lanmenix.wellbeing.application.WellBeingApplication
import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import com.lanmenix.wellbeing.features.lock.LockActivity
import com.lanmenix.wellbeing.services.AlarmService
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.lock.LockControllerProvider
import app.lock.LockImplUtil
import logging.AppLog as Log
import app.alarm.AlarmDao
import app.alarm.AlarmSchedulerImpl
import app.alarm.createCancelIntent
import app.alarm.createOperationIntent
import app.alarm.createStateChangeIntent
import app.statistics.ActionStatistics
import app.wellbeing.util.AlarmUtils
import app.wellbeing.util.DeviceRebootUtil
import app.wellbeing.util.PreferenceStore
import app.wellbeing.util.RepeatDays
import app.wellbeing.util.WellBeingUtils.clearSkipAlarm
import app.wellbeing.util.WellBeingUtils.getProcessName
import app.wellbeing.util.WellBeingUtils.getSkipAlarm
import app.wellbeing.util.WellBeingUtils.setSkipAlarm
import app.wellbeing.util.WellBeingUtils.truncateToMinute
import app.wellbeing.util.WellBeingUtils.calendarFromMillis

/**
 * Implements StageScheduler; getInstance keeps one instance per process, while create builds a
 * fresh one on every call.
 */
class StageManager constructor(private val mContext: Context) : StageScheduler {

    // Only the latest queued time change message is handled
    @SuppressLint("HandlerLeak")
    private var handler: Handler = object : Handler(Looper.getMainLooper()) {
        // Each time change increments pendingTimeChanges and posts a message carrying the new
        // value. When a message fires 20 s later, it runs only if its arg1 still equals the
        // counter. For example, three quick changes queue 1, 2 and 3, and only 3 reaches
        // onTimeChanged.
        override fun handleMessage(msg: Message) {
            Log.info(TAG, "handler:${msg.arg1}, $pendingTimeChanges")
            if (msg.arg1 == pendingTimeChanges) {
                onTimeChanged(WellBeingApplication.getInstance())
            }
        }
    }

    /**
     * True when targetTime lies at least five minutes but less than one hour after time. With time
     * 10:00, a target of 10:30 gives true, while 10:03 and 11:00 give false. A null time is never
     * near.
     */
    private fun isNear(time: CalendarTime?, targetTime: Long): Boolean {
        return (time != null) && !isOverHour(time, targetTime) && (targetTime - time.millis) >= 5 * 60 * 1000
    }

    /**
     * Used by checkNotify when a notification alarm fires. The task counts only if it is enabled,
     * is not stopped by the holiday rule, and its start, formatted by formatTime, equals now plus
     * one hour or now plus five minutes. Those are the two offsets at which buildTrigger schedules
     * notifications. Any exception is logged and yields false.
     */
    private fun isNearValid(millis: Long, currentTask: Alarm): Boolean {
        Log.info(TAG, "isNearValid: ${currentTask.start}")
        var isValid = false
        try {
            if (!currentTask.enable) return false
            if (isInterceptedByHoliday(currentTask)) {
                return false
            }
            val targetTimeStr = CalendarTime(millis + (60 * 60 * 1000)).formatTime()
            val targetTimeMin = CalendarTime(millis + (5 * 60 * 1000)).formatTime()
            val start = CalendarTime(currentTask.start).formatTime()
            Log.info(TAG, "isNearValid: $targetTimeStr, $targetTimeMin, $start")
            isValid = targetTimeStr == start ||  targetTimeMin == start
        } catch (e : Exception) {
            Log.error(TAG, e.message)
        }

        Log.info(TAG, "is isValid notify $isValid")
        return isValid
    }

    /**
     * True when targetTime is at least an hour after time; for example, 10:00 and 11:00 give true.
     * A null time gives false.
     */
    private fun isOverHour(time: CalendarTime?, targetTime: Long): Boolean {
        return (time != null) && (targetTime - time.millis) >= 60 * 60 * 1000
    }

    /**
     * True when targetTime is already earlier than time, meaning the computed start has passed.
     */
    private fun isBeforeStart(time: CalendarTime?, targetTime: Long): Boolean {
        return (time != null) && (targetTime - time.millis) < 0
    }

    /**
     * Compares absolute millis, so the date of start counts and not only its time of day.
     */
    private fun isStartAfterDay(time: CalendarTime, start: CalendarTime): Boolean {
        return (time.millis > truncateToMinute(start.calendar).timeInMillis)
    }

    /**
     * Re-evaluates the lock state against the current clock. A call within 5000 ms of the last
     * handled one returns early. A negative gap, as after the clock is set back, does not count as
     * recent. Resetting pendingTimeChanges to 0 lets a delayed end request in handleAlarmIntent go
     * ahead.
     */
    private fun onTimeChanged(context: Context) {
        val passed = System.currentTimeMillis() - lastTimeChangeMillis
        Log.info(TAG, "onTimeChanged: $pendingTimeChanges, $passed")
        if (lastTimeChangeMillis > 0 && passed > 0 && passed <= 5000) {
            Log.info(TAG, "onTimeChanged: invoke return")
            return
        } else {
            lastTimeChangeMillis = System.currentTimeMillis()
        }
        pendingTimeChanges = 0
        // This callback runs on the IO coroutine started by setAlarmListener, not on the main
        // thread.
        setAlarmListener { isInTime, currentTask ->
            Log.info(TAG, "when app launched try lock again:$isInTime, is Locked ${LockActivity.isLocked()}")
            if (isInTime) {
                // Starts the lock only when none is showing, so a repeated time change during a
                // lock does not restart it. lockEndTime records the end of the window.
                if (!LockActivity.isLocked()) {
                    val intent = Intent(ALARM_INTENT)
                    intent.putExtra(ALARM_EXTRA, ALARM_REQUEST_START_ALARM_CODE)
                    LockControllerProvider.instance.createLockTask(context, 0)
                    AlarmService.startAlarmService(context, intent)
                    lockEndTime = currentTask!!.end
                    Log.info(
                        TAG,
                        "onTimeChanged: lockendtime ${lockEndTime}, ${
                            CalendarTime(
                                lockEndTime
                            ).formatDateTime()
                        }"
                    )
                }

                // Replaces any alarm already set for this task with one that fires the end code at
                // the time computed by computeEndTime.
                if (currentTask != null) {
                    var id = currentTask.id
                    taskManagerInstance.cancelAlarm(taskManagerInstance.createCancelIntent(mContext, id))
                    val intent = taskManagerInstance.createOperationIntent(
                        mContext, id, ALARM_REQUEST_END_ALARM_CODE
                    )
                    taskManagerInstance.scheduleAlarm(computeEndTime(currentTask), intent)
                } else {
                    taskManagerInstance.requestNextAlarm()
                }
            } else {
                Log.info(TAG, "onTimeChanged: ${LockActivity.isLocked()}")
                // Outside every window, a showing lock is ended. The end intent reaches
                // AlarmService only when the application reports the lock as enabled, and
                // lockTaskInfoReset(false) runs in either case.
                if (LockActivity.isLocked()) {
                    val intent = Intent(ALARM_INTENT)
                    intent.putExtra(
                        ALARM_EXTRA,
                        ALARM_REQUEST_END_ALARM_CODE
                    )
                    LockControllerProvider.instance.endLockTask(context, 1, 0)

                    if (WellBeingApplication.getInstance().isLockEnabled()) {
                        AlarmService.startAlarmService(context, intent)
                    }
                }

                taskManagerInstance.lockTaskInfoReset(false)
            }
        }
    }

    /**
     * Built lazily on first use through AlarmSchedulerImpl with the application instance, so
     * constructing this class does not touch the scheduler.
     */
    private val taskManager: Lazy<AlarmDao> = lazy {
        AlarmSchedulerImpl.getInstance(WellBeingApplication.getInstance())
    }

    private val taskManagerInstance: AlarmDao
        get() = taskManager.value

    companion object {
        /**
         * Builds a new, uncached StageManager; getInstance calls it only for the first instance.
         */
        fun create(context: Context): StageScheduler {
            return StageManager(context)
        }

        @Volatile
        private var instance: StageScheduler? = null

        /**
         * The one StageManager of the process, made on first use with the application context.
         */
        fun getInstance(context: Context): StageScheduler {
            // Double-checked locking: the volatile field is read without the lock, and the lock
            // plus a second check keep two threads from creating two instances.
            return instance ?: synchronized(this) {
                instance ?: create(context.applicationContext).also { instance = it }
            }
        }
        /**
         * Count of time change broadcasts posted but not yet handled. onTimeChanged sets it back
         * to 0, and handleAlarmIntent treats a positive value as a re-evaluation still pending.
         */
        private var pendingTimeChanges = 0

        /**
         * End time of the lock window most recently started by this class.
         */
        private var lockEndTime: Long = 0

        /**
         * onTimeChanged etc may coming in too continuously, etc TimeChanged + DateChanged
         * using delay handler to fix this.
         */


        private var lastTimeChangeMillis: Long = 0L // 上次处理校时注册时间

        private const val TAG = "StageManager"

        private const val ALARM_INTENT = "android.intent.action.ACTION.WELL_BEING.ALARM"
        private const val ALARM_EXTRA = "com.lanmenix.wellbeing.ALARM_EXTRA"

        /**
         * Values of ALARM_EXTRA that handleAlarmIntent switches on. buildTrigger attaches them to
         * the pending intents it creates.
         */
        private const val ALARM_REQUEST_START_ALARM_CODE = 2
        private const val ALARM_REQUEST_END_ALARM_CODE = 3
        private const val ALARM_NOTIFICATION_LONG_CODE = 4
        private const val ALARM_NOTIFICATION_NO_LONG_CODE = 5
        private const val ALARM_NOTIFICATION_NEAR_CODE = 6

        /**
         * Both boot actions lead to onBoot, and the time and date actions share the delayed
         * handler path.
         */
        private const val ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED"
        private const val ACTION_VENDOR_BOOT_COMPLETED = "oppo.intent.action.BOOT_COMPLETED"
        private const val ACTION_TIME_SET = "android.intent.action.TIME_SET"
        private const val ACTION_DATE_CHANGED = "android.intent.action.DATE_CHANGED"
        private const val ACTION_WELL_BEING_BOOT_COMPLETED = "com.lanmenix.action.APP_COMPLETED"
        private const val INTENT_ACTION_CANCEL_ALARM = "com.lanmenix.wellbeing.ACTION_DISABLE_ALARM"
        private const val INTENT_KEY_ALARM_IDS = "intent_key_alarm_ids"

        private const val WELL_BEING_PKG_NAME = "com.lanmenix.wellbeing"

        /**
         * The skip time is stored as a string of millis, with -1 meaning no skip is in force.
         * isSkipped reads it and resets it once it has passed.
         */
        private const val PREF_KEY_SKIP_MILLIS = "skip_time"
        private const val SKIP_PREF_ACTION_FINISH = -1L
        private const val PREF_KEY_LOCK_STATE = "is_in_lock_task"

        /**
         * Delay in ms before a queued time change is handled; any further time broadcast within it
         * replaces the queued one.
         */
        private const val TASK_ALARM_DELAY_TIME = 20000L
    }

    /**
     * Skipping a one-shot alarm disables it and saves it, blocking the caller until the update
     * finishes. A repeating alarm is instead passed to setTaskAlarm with true.
     */
    private fun disableAlarm(alarm: Alarm) {
        if (alarm.isOnlyOnce) {
            Log.info(TAG, "skip OnlyOnce task disable it")
            alarm.enable = false
            runBlocking { taskManagerInstance.updateAlarm(alarm) }
        } else {
            taskManagerInstance.setTaskAlarm(alarm, true)
        }
    }

    /**
     * Runs after boot. A user reboot inside a window while the lock flag is set skips the lock
     * only while this month's reboot count is below 3. That count is read before the current
     * reboot is recorded, so counts 0, 1 and 2 skip, and 3 or more lock again. Any other reboot
     * inside a window locks again and sets the flag. Outside a window, the flag is cleared,
     * overlay defaults are restored and the next alarm is requested.
     */
    private fun onBoot(context: Context) {
        setAlarmListener { isInTime, currentAlarm ->
            val isLock = LockImplUtil.isInLockTask
            if (isInTime && isLock) {
                val rebootCount = DeviceRebootUtil.getRebootCountThisMonth()
                val isRebootByUser = DeviceRebootUtil.wasRebootByUser()
                Log.info(
                    TAG,
                    "if skip Lock by reboot. is reboot by user? $isRebootByUser device reboot times:$rebootCount is lock flag:$isLock"
                )
                if (isRebootByUser) {
                    DeviceRebootUtil.recordReboot()
                    // Skipping disables the alarm, reports the skip, ends the lock, clears the
                    // stored flag and records the alarm with setSkipAlarm. isInternalInLockTime
                    // then returns false for an alarm with that id while now lies inside the
                    // recorded start and end.
                    if (rebootCount < 3) {
                        Log.info(TAG, "user Reboot Times is not over skip")
                        if (currentAlarm != null) {
                            disableAlarm(currentAlarm)
                            ActionStatistics.getInstance().reportRebootSkip()
                        }
                        LockControllerProvider.instance.endLockTask(context, 0, 0)
                        PreferenceStore.getInstance().writeSecureCompat(PREF_KEY_LOCK_STATE, false)
                        setSkipAlarm(currentAlarm)
                    } else {
                        Log.info(TAG, "user Reboot Times is over lock")
                        LockControllerProvider.instance.tryLock(context)
                        currentAlarm?.let { taskManagerInstance.setTaskAlarm(it) }
                    }
                } else {
                    Log.info(TAG, "not Reboot by user lock")
                    LockControllerProvider.instance.tryLock(context)
                    currentAlarm?.let { taskManagerInstance.setTaskAlarm(it) }
                }
            } else {
                Log.error(TAG, "reboot end check is in time:$isInTime ,flag:$isLock")
                if (isInTime) {
                    Log.info(TAG, "reboot end check goto lock")
                    PreferenceStore.getInstance().writeSecureCompat(PREF_KEY_LOCK_STATE, true)
                    LockControllerProvider.instance.tryLock(context)
                     currentAlarm?.let { taskManagerInstance.setTaskAlarm(it) }
                } else {
                    Log.info(TAG, "reboot end check set next")
                    PreferenceStore.getInstance().writeSecureCompat(PREF_KEY_LOCK_STATE, false)
                     setSkipAlarm(currentAlarm)
                    LockImplUtil.setOverlayAllowedDefault(context)
                    taskManagerInstance.requestNextAlarm()
                }
            }
        }
    }

    /**
     * Re-evaluates state only when running in the process named after the package and after the
     * initialed_database flag is set. In any other case nothing happens.
     */
    private fun onProcessStart(context: Context) {
        val pid: Int = Process.myPid()
        val processName = getProcessName(mContext, pid)
        val wasInitial = PreferenceStore.getInstance().read("initialed_database", false)
        val isWellBeing = WELL_BEING_PKG_NAME == processName
        Log.info(TAG, "current process $processName,isDBReady:$wasInitial")
        if (isWellBeing && wasInitial) {
            onTimeChanged(context)
        }
    }


    /**
     * Loads alarms on an IO coroutine and calls action with true if any alarm passes isNearValid
     * for millis, otherwise with false. If queryAlarms returns null, action is never called.
     */
    private fun checkNotify(millis: Long, action: (Boolean) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            taskManagerInstance.queryAlarms()?.let { tasks ->
                tasks.firstOrNull { isNearValid(millis, it) }?.also {
                    Log.info(TAG, "the notify is valid")
                    action(true)
                } ?: run {
                    Log.info(TAG, "the notify is invalid")
                    action(false)
                }
            }
        }
    }

    /**
     * Returns true while a stored skip time is still ahead. For a skip time of 12:00, a read at
     * 11:59 returns true, while a read at 12:01 resets the stored value to -1 and returns false. A
     * missing value reads as -1 and returns false.
     */
    private fun isSkipped(): Boolean {
        val skipTime =
            PreferenceStore.getInstance().read(PREF_KEY_SKIP_MILLIS, SKIP_PREF_ACTION_FINISH.toString()).toLong()
        val elapsed = System.currentTimeMillis() - skipTime
        Log.info(
            TAG,
            "skip current notify do nothing $skipTime, elapse:$elapsed, current:${System.currentTimeMillis()}"
        )
        if (skipTime > 0 && elapsed <= 0) {
            return true
        } else if (skipTime > 0) {
            PreferenceStore.getInstance().write(PREF_KEY_SKIP_MILLIS, SKIP_PREF_ACTION_FINISH.toString())
        }
        return false
    }


    /**
     * Dispatches the app's alarm broadcasts by their ALARM_EXTRA code. A missing extra reads as
     * -1, which falls to the default branch and a full re-evaluation.
     */
    private fun handleAlarmIntent(context: Context, intent: Intent) {
        val code = intent.getIntExtra(ALARM_EXTRA, -1)
        when (code) {
            ALARM_REQUEST_START_ALARM_CODE -> {
                Log.info(TAG, "ALARM_REQUEST_START")
                // A start intent that the application reports as already consumed is ignored.
                // Otherwise the lock starts only if some alarm's window currently holds now, and
                // any showing lock is ended when none does.
                if (!WellBeingApplication.getInstance().consumeIntent(intent)) {
                    setAlarmListener { isInTime, currentTask ->
                        Log.info(TAG, "isInLockTime$isInTime")
                        if (isInTime) {
                            LockControllerProvider.instance.createLockTask(context, 0)
                            val intent = Intent(ALARM_INTENT)
                            intent.putExtra(
                                ALARM_EXTRA,
                                ALARM_REQUEST_START_ALARM_CODE
                            )
                            AlarmService.startAlarmService(context, intent)
                            // The next alarm is requested right after the lock starts, and
                            // lockEndTime takes the matched alarm's end.
                            taskManagerInstance.requestNextAlarm()
                            lockEndTime = currentTask!!.end
                            Log.info(
                                TAG,
                                "ALARM_REQUEST_START $lockEndTime"
                            )
                        } else {
                            LockControllerProvider.instance.endLockTask(context, 1, 0)
                        }
                    }
                }
            }

            ALARM_REQUEST_END_ALARM_CODE -> {
                Log.info(TAG, "ALARM_REQUEST_END_ALARM_CODE")
                // Waits one second, then leaves the decision to onTimeChanged if a time change is
                // still queued. Otherwise the lock ends only when no alarm's window contains now,
                // so an end alarm that arrives while another alarm's window is active is ignored.
                GlobalScope.launch {
                    delay(1000)
                    if (pendingTimeChanges <= 0) {
                        setAlarmListener { isInTime, _ ->
                            Log.info(
                                TAG,
                                "ALARM_REQUEST_END_ALARM_CODE is in lockTime:$isInTime"
                            )
                            if (isInTime) {
                                Log.info(TAG, "is in lock time ignoring the receiver")
                            } else {
                                LockControllerProvider.instance.endLockTask(context, 1, 0)
                                AlarmService.startAlarmService(context, intent)
                                taskManagerInstance.requestNextAlarm()
                            }
                        }
                    } else {
                        Log.info(TAG, "ALARM_REQUEST_END_ALARM_CODE onTimeChanged")
                    }
                }
            }

            // Notification codes forward the original intent to AlarmService only if checkNotify
            // finds an alarm starting one hour or five minutes ahead. The lock state is
            // re-evaluated in any case, without waiting for that check.
            ALARM_NOTIFICATION_LONG_CODE, ALARM_NOTIFICATION_NO_LONG_CODE, ALARM_NOTIFICATION_NEAR_CODE -> {
                Log.info(TAG, "ALARM_NOTIFICATION_CODE or NEAR CODE : $code")
                val currentTimeMillis = System.currentTimeMillis()
                Log.info(
                    TAG,
                    "should notify time: $currentTimeMillis   ${CalendarTime(currentTimeMillis).formatDateTime()}"
                )
                checkNotify(currentTimeMillis) {
                    if (it) {
                        AlarmService.startAlarmService(context, intent)
                    } else {
                        Log.info(TAG, "receiver notify invalid")
                    }
                }
                onTimeChanged(context)
            }

            else -> {
                Log.error(TAG, "dispatch another operationCode $code")
                onTimeChanged(context)
            }
        }
    }

    /**
     * A null context drops the intent. Actions not listed here produce only the log line.
     */
    override fun handleIntent(context: Context?, intent: Intent) {
        context ?: return
        Log.info(TAG, "dispatch:" + intent.action)

        when (intent.action) {
            ACTION_BOOT_COMPLETED, ACTION_VENDOR_BOOT_COMPLETED -> {
                Log.info(TAG, "dispatch:BOOT_COMPLETED")
                onBoot(context)
            }

            ACTION_TIME_SET, ACTION_DATE_CHANGED -> {
                Log.info(TAG, "delay: $pendingTimeChanges")

                // Time and date broadcasts in the first 300 s of uptime are ignored, as are those
                // arriving while a skip time is in force. Uptime comes from elapsedRealtime, so
                // clock changes do not affect this check.
                if (SystemClock.elapsedRealtime() < 300 * 1000) {
                    Log.info(TAG, "just reboot not over five minute")
                    return
                }

                if (isSkipped()) {
                    return
                }
                Log.info(TAG, "process Date or time receiver")

                // arg1 carries the incremented counter that handleMessage compares against. obj
                // holds the intent, but handleMessage does not read it.
                val message = Message()
                message.arg1 = ++pendingTimeChanges
                message.obj = intent

                handler.sendMessageDelayed(
                    message,
                    TASK_ALARM_DELAY_TIME
                )
                Log.info(TAG, "send message end")
            }

            ACTION_WELL_BEING_BOOT_COMPLETED -> {
                Log.info(TAG, "dispatch:ACTION_WELL_BEING_BOOT_COMPLETED")

                // The app's own boot broadcast passes the same uptime and skip checks before
                // reaching onProcessStart.
                if (SystemClock.elapsedRealtime() < 300 * 1000) {
                    Log.info(TAG, "just reboot not over five minute")
                    return
                }
                if (isSkipped()) {
                    return
                }
                onProcessStart(context)
            }

            ALARM_INTENT -> {
                Log.info(TAG, "dispatch:ACTION_WELL_BEING_ALARM")
                handleAlarmIntent(context, intent)
            }

            // Both this action and the next hand the intent to
            // AlarmService.cancelNotifyWithIntent.
            INTENT_ACTION_CANCEL_ALARM -> {
                Log.info(TAG, "dispatch:ACTION_WELL_BEING_CANCEL_ALARM")
                AlarmService.cancelNotifyWithIntent(context, intent)
            }

            INTENT_KEY_ALARM_IDS -> {
                Log.info(TAG, "dispatch:INTENT_KEY_ALARM_IDS")
                AlarmService.cancelNotifyWithIntent(context, intent)
            }
        }

    }


    /**
     * Reports the first alarm whose window contains now as (true, alarm), or (false, null) when
     * none matches, and the action runs on the IO dispatcher. Checking each alarm may clear a
     * stale skip record as a side effect. If queryAlarms returns null, the action is never called.
     */
    override fun setAlarmListener(action: (Boolean, Alarm?) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            taskManagerInstance.queryAlarms()?.let { tasks ->
                tasks.firstOrNull {
                    isInternalInLockTime(it)
                }?.also {
                    Log.info(TAG, "find task in lock time")
                    action(true, it)
                } ?: run {
                    Log.info(TAG, "no any task in lock time")
                    action(false, null)
                }
            }
        }
    }

    /**
     * Works out the next start for alarm and the pending intent that fires first. A holiday
     * interception is treated like a skip. Inside the window, with neither a skip nor an
     * interception, lockTime is the stored start as is. Otherwise getLockTime finds the next
     * occurrence, passing over the current one when findNext is set. A skipped one-shot alarm
     * outside its window gets -1, and valid is false whenever the trigger time is not positive.
     */
    override fun nextStage(alarm: Alarm, isSkip: Boolean): TaskLockInfo {
        val isIntercepted = isInterceptedByHoliday(alarm)
        val findNext = isIntercepted || isSkip
        var lockTime: Long
        if (isInternalInLockTime(alarm)) {
            Log.info(TAG,"now time is during lockTime isSkip:$isSkip, jump ${alarm.holidayJump}")
            lockTime = if (findNext) {
                getLockTime(alarm, findNext)
            } else {
                calendarFromMillis(alarm.start).timeInMillis
            }
        } else {
            Log.info(TAG,"now time is out of lockTime $isSkip, jump ${alarm.holidayJump}")
            lockTime = if (alarm.isOnlyOnce && isSkip) {
                -1
            } else {
                getLockTime(alarm, findNext)
            }
        }

        val pair = buildTrigger(lockTime, alarm)
        return TaskLockInfo(pair.first).apply {
            this.lockTime = lockTime
            this.pendingIntent = pair.second
            this.valid = pair.first > 0
        }
    }

    /**
     * Lock info covering the current allow list.
     */
    override fun getLockState(): TaskLockInfo {
        return TaskLockInfo().apply {
            lockRange = LockRange().apply {
                // The white list is a new array copied from AllowListProvider.allowedApps at call
                // time.
                AllowListProvider.allowedApps.let { setWhiteList(it.toTypedArray()) }
            }
            reset(49)
        }
    }

    /**
     * 根据[millis]构建出开始锁定的[PendingIntent]和下一次触发开始锁定的时间
     * @param millis 锁定开始结束时间
     * @param task   锁定的目标Task
     * @return <下一次触发锁机的时间, PendingIntent<构建的锁或者解锁的PendingIntent>>
     */
    private fun buildTrigger(millis: Long, task: Alarm): Pair<Long, PendingIntent?> {
        // Later checks overwrite earlier ones. With now at 10:00, a start at 12:00 with needNotify
        // fires at 11:00, using the long or no-long code depending on allowedModify. Without
        // needNotify, the same start fires at 11:55 with the near code. A start at 10:30 fires at
        // 10:25 with the near code. A start at 10:03 matches no check and fires the start code at
        // 10:03.
        val current = CalendarTime()
        var intent: PendingIntent? = null
        var nextTrigger = millis
        Log.info(TAG, "get trigger time :" + CalendarTime(nextTrigger).formatDateTime())
        // next start time
        if (millis < 0) return Pair(nextTrigger, intent)

        if (task.needNotify) {
            if (isOverHour(current, millis)) {
                Log.info(TAG, "next trigger action notify")
                nextTrigger = millis - 60 * 60 * 1000
                val action =
                    if (task.allowedModify) ALARM_NOTIFICATION_LONG_CODE else ALARM_NOTIFICATION_NO_LONG_CODE
                intent = taskManagerInstance.createStateChangeIntent(
                    mContext,
                    task.id,
                    action,
                    nextTrigger
                )
            }
        } else {
            if (isOverHour(current, millis)) {
                Log.info(TAG, "next trigger action notify no need long but near")
                nextTrigger = millis - 5 * 60 * 1000
                intent = taskManagerInstance.createStateChangeIntent(
                    mContext,
                    task.id,
                    ALARM_NOTIFICATION_NEAR_CODE,
                    nextTrigger
                )
            }
        }
        if (isNear(current, millis)) {
            Log.info(TAG, "next trigger action notify near")
            nextTrigger = millis - 5 * 60 * 1000
            intent = taskManagerInstance.createStateChangeIntent(
                mContext,
                task.id,
                ALARM_NOTIFICATION_NEAR_CODE,
                nextTrigger
            )
        }

        // if start is over current, update nextTrigger to trigger end lock
        if (isBeforeStart(current, millis)) {
            // A start already in the past means the window is under way, so the trigger moves to
            // its end with the end code. For example, 09:50 plus a 90-minute span from end minus
            // start gives 11:20.
            Log.info(TAG, "next trigger action end lock")
            nextTrigger = millis + (task.end - task.start)
            intent = taskManagerInstance.createOperationIntent(
                mContext,
                task.id,
                ALARM_REQUEST_END_ALARM_CODE
            )
        }
        // lock task this.
        if (intent == null) {
            Log.info(TAG, "next trigger action start lock")
            intent = taskManagerInstance.createOperationIntent(
                mContext,
                task.id,
                ALARM_REQUEST_START_ALARM_CODE
            )
        }

        Log.info(TAG, "get trigger time after $nextTrigger :" + CalendarTime(nextTrigger).formatDateTime())
        return Pair(nextTrigger, intent)
    }

    /**
     * Returns how many days ahead the next occurrence lies, or -1 for none. days is sorted in
     * place, so the caller's array is reordered, and an empty array throws at days[0]. For weekly
     * days, the first later day wins, and today counts only when its time has not passed and it is
     * not skipped. Otherwise the result wraps to the first day of next week: days 2, 4 and 6 with
     * dayOfWeek 6 and the time passed give 2 + 7 - 6 = 3.
     */
    private fun getDayOffset(
        dayOfWeek: Int,
        days: IntArray,
        timeOut: Boolean,
        dayGap: Int,
        isSkip: Boolean
    ): Int {
        days.sort()
        var distance = -1
        val firstDay = days[0]
        Log.info(
            TAG,
            "get day Offset firstDay:$firstDay dayOfWeek:$dayOfWeek is time Out :$timeOut is sameDay:$dayGap"
        )
        // A first day of 0 marks a date-based alarm, and dayGap is the dayOfYear gap to its date.
        // On that date the gap is 0 days unless its time has passed or it is being skipped, which
        // gives -1.
        if (firstDay == 0) {
            return if (dayGap == 0) {
                if (timeOut || isSkip) -1 else 0
            } else
                dayGap
        }

        for (day in days) {
            if (day > dayOfWeek) {
                distance = day - dayOfWeek
                break
            } else if (day == dayOfWeek && !timeOut && !isSkip) {
                distance = 0
                break
            }
        }

        // No day later this week matched, so the distance counts forward to firstDay in the next
        // week.
        if (distance == -1) {
            distance = firstDay + 7 - dayOfWeek
        }

        return distance
    }

    /**
     * 获取下一次开始锁定任务的时间
     * @param targetTask 目标任务
     * @param isSkip 当前执行的锁机是否为跳过
     * @return 下一次开始锁定的时间，无效时为 -1
     */
    private fun getLockTime(
        targetTask: Alarm,
        isSkip: Boolean
    ): Long {
        val start = CalendarTime(targetTask.start)
        Log.info(TAG, "get start time: ${start.millis} ${start.formatDateTime()}")
        val now = CalendarTime()
        Log.info(TAG, "get now time: ${now.millis} ${now.formatDateTime()}")

        val offset: Int
        val today: Int
        // When skipping and the start hour is earlier than the current hour, the search begins one
        // day later, so today's slot is passed over. For example, a start of 08:00 checked at
        // 09:30 on day 3 searches from day 4.
        if (isSkip) {
            today = if (start.hour < now.hour) {
                now.dayOfWeek + 1
            } else {
                now.dayOfWeek
            }
        } else {
            today = now.dayOfWeek
        }

        // isStartAfterDay tells getDayOffset whether the start moment has already passed. The
        // day-of-year gap is used only for date-based alarms.
        offset = getDayOffset(
            today,
            RepeatDays.toCalendarDays(targetTask.repeat),
            isStartAfterDay(now, start),
            start.dayOfYear - now.dayOfYear,
            isSkip
        )
        Log.info(
            TAG,
            "get day Offset:$offset repeat:${targetTask.repeat.joinToString(",")}"
        )

        if (offset == -1) {
            Log.info(TAG, "get lock time -1")
            return -1
        }

        // The result is the start cut to the minute plus whole days; an offset of 2, for example,
        // adds 172,800,000 ms.
        val fixTime = truncateToMinute(start.calendar).timeInMillis
        val delay = offset * 24 * 60 * 60 * 1000L
        val lockTime = fixTime + delay
        Log.info(TAG, "get lock time $lockTime ${CalendarTime(lockTime).formatDateTime()}")
        return lockTime
    }

    /**
     * Fetching the end time of Lock
     * @param alarm the task
     * @return the end time
     */
    private fun computeEndTime(alarm: Alarm): Long {
        // For repeating alarms, the end is rebuilt on today's date from the stored end's hour,
        // minute and second. When start and end fall on different weekdays, the window crosses
        // midnight, and from 11:00 on the end moves to tomorrow. A 22:00 to 07:00 window checked
        // at 23:00 therefore ends at 07:00 the next day, and checked at 02:00 it ends at 07:00 the
        // same day. One-shot alarms return their stored end.
        val startTime = CalendarTime(alarm.start)
        val endTime = CalendarTime(alarm.end)
        if (!alarm.isOnlyOnce) {
            val calendar = Calendar.getInstance()
            if (startTime.dayOfWeek == endTime.dayOfWeek) {
                Log.info(TAG, "in the same day")
                calendar[Calendar.HOUR_OF_DAY] = endTime.hour
                calendar[Calendar.MINUTE] = endTime.minute
                calendar[Calendar.SECOND] = endTime.second
            } else {
                Log.info(TAG, "not in the same day ${calendar[Calendar.HOUR_OF_DAY] > 10}")
                if (calendar[Calendar.HOUR_OF_DAY] > 10) { /* 需要加一天 */
                    calendar.add(Calendar.DAY_OF_MONTH, 1)
                }
                calendar[Calendar.HOUR_OF_DAY] = endTime.hour
                calendar[Calendar.MINUTE] = endTime.minute
                calendar[Calendar.SECOND] = endTime.second
                calendar[Calendar.MILLISECOND] = 0
            }
            Log.info(
                TAG,
                "endTime: ${CalendarTime(calendar).millis}, ${CalendarTime(calendar).formatDateTime()}"
            )

            return CalendarTime(calendar).millis
        }
        Log.info(
            TAG,
            "endTime onlyOnce: ${CalendarTime(alarm.end).millis}, ${
                CalendarTime(
                    alarm.end
                ).formatDateTime()
            }"
        )

        return alarm.end
    }

    //开启假日跳过时，明天是假日则拦截
    private fun isInterceptedByHoliday(alarm: Alarm?): Boolean {
        alarm ?: return false
        if (alarm.holidayJump) {
            // With holiday jump on, today's midnight and that time plus 24 hours are passed to
            // AlarmUtils.isHoliday.
            val calendar = Calendar.getInstance()
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            val currentDayIsHoliday = AlarmUtils.isHoliday(calendar.timeInMillis)
            val nextDayIsHoliday = AlarmUtils.isHoliday(calendar.timeInMillis + 24 * 60 * 60 * 1000)

            Log.info(TAG,
                "interceptByHoliday current day is holiday： $currentDayIsHoliday, next day is holiday： $nextDayIsHoliday"
            )
            // Both branches return true exactly when the next day is a holiday, so today's result
            // only reaches the log. A null alarm or holiday jump off gives false.
            if (!currentDayIsHoliday && nextDayIsHoliday) {
                // 今天不是假日， 明天是假日
                return true
            } else if (currentDayIsHoliday && nextDayIsHoliday) {
                // 今天是假日， 明天是假日
                return true
            }
        }
        Log.info(TAG, "interceptByHoliday: false")
        return false
    }

    /**
     *
     * @param targetTask the alarm to check
     * @return Boolean whether now is inside its lock time
     */
    private fun isInternalInLockTime(targetTask: Alarm): Boolean {
        Log.info(
            TAG,
            "isInternalInLockTime: ${targetTask.start}, ${CalendarTime(targetTask.start).formatDateTime()}"
        )
        // Checks, in order, the holiday rule, the skip record, and the alarm's own days and times.
        // For an enabled alarm matching the skip record's id, now inside that record's start and
        // end reports false. The record is cleared only when the alarm is disabled and the
        // record's window no longer holds now; an enabled alarm never clears it.
        val skipTask = getSkipAlarm()
        val currentTime = System.currentTimeMillis()
        var isInLockTime = false
        if (isInterceptedByHoliday(targetTask)) {
            return false
        } else if (targetTask.enable && skipTask != null) {
            if (targetTask.id == skipTask.id && (skipTask.start < currentTime && currentTime <= skipTask.end)) {
                Log.info(TAG, "onTimeChanged: in skip time, return")
                return false
            }
        } else if (skipTask != null && (currentTime < skipTask.start || currentTime > skipTask.end)) {
            clearSkipAlarm()
        }
        try {
            if (!targetTask.enable) return false
            var repeatDay: Int? = null
            val currentTime = CalendarTime()

            Log.info(TAG, "isInternalInLockTime: ${currentTime.dayOfWeek}")
            // The repeat matches if it holds either of the values that toWeekDays returns for 0
            // and for today's day of week. The first match is kept only to show that one exists.
            val calendarDay = RepeatDays.toWeekDays(
                intArrayOf(0, currentTime.dayOfWeek)
            )
            for (day in targetTask.repeat) {
                if (calendarDay.contains(day)) {
                    repeatDay = day
                    break
                }
            }

            Log.info(
                TAG,
                "check is in lock time now:${currentTime.formatDateTime()} repeatDay:$repeatDay"
            )
            if (repeatDay != null) {
                val begin = CalendarTime(targetTask.start)
                val end = CalendarTime(targetTask.end)
                Log.info(
                    TAG,
                    "check is in lock time begin: ${begin.formatDateTime()} end:${end.formatDateTime()}"
                )
                // A one-shot alarm must hold now between its full start and end dates, while a
                // repeating one compares only the time of day through isBetweenIgnoringDate.
                isInLockTime = if (targetTask.isOnlyOnce) {
                    currentTime.isBetween(begin, end)
                } else {
                    currentTime.isBetweenIgnoringDate(begin, end)
                }
            }
        } catch (e : Exception) {
            // Any exception is logged and leaves the result false.
            Log.error(TAG, e.message)
        }
        Log.info(TAG, "is in lock time $isInLockTime")
        return isInLockTime
    }

}
