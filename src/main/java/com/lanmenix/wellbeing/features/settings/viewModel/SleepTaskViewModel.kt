/*
 * Backs the screen that creates or edits a sleep lock task, kept as an Alarm. Each editor field is
 * a LiveData that init seeds with defaults. loadAlarm reads a stored alarm on the IO dispatcher
 * and posts its values into those fields, while the UI changes them and sets the start time. Once
 * checkParameters passes, buildAlarm turns the fields into an Alarm. addAlarm or updateAlarm then
 * saves it and reports back through resultData, messageData, saveSuccessData and the optional
 * mainViewModel.
 */
package com.lanmenix.wellbeing.features.settings.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import logging.AppLog
import app.alarm.AlarmDao
import app.alarm.AlarmSchedulerImpl
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.application.WellBeingApplication
import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import com.lanmenix.wellbeing.features.MainViewModel
import com.lanmenix.wellbeing.features.base.BaseViewModel
import java.util.Calendar
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.statistics.ActionStatistics
import app.wellbeing.util.AlarmUtils
import app.wellbeing.util.FeatureUtils
import app.wellbeing.util.WellBeingUtils

class SleepTaskViewModel : BaseViewModel() {
    /**
     * Created on first use by loadAlarm, addAlarm or updateAlarm, using the application instance.
     */
    private val repository: AlarmDao by lazy { AlarmSchedulerImpl.create(WellBeingApplication.instance) }

    /**
     * The gap is taken as an absolute value, so swapped bounds give the same index: start 5000 and
     * end 2000 both pass 3000 to timeToIndex.
     */
    private fun lockIndexBetween(start: Long, end: Long): Int {
        return AlarmUtils.timeToIndex(abs(end - start))
    }

    // 闹钟数据
    private val _allowedModifyData = MutableLiveData<Boolean>()
    private val _timeData = MutableLiveData<Pair<Int, Int>>()
    private val _lockTimeData = MutableLiveData<Int>()
    private val _saveSuccessData = MutableLiveData<Boolean>()
    /**
     * Holds the start in startCalendar and the lock length as an index.
     */
    private val _timeSpanData = MutableLiveData<Pair<Long, Int>>()
    private val _screenChangeData = MutableLiveData<Boolean>()
    private val _holidayJumpData = MutableLiveData<Boolean>()
    private val _nearNotifyData = MutableLiveData<Boolean>()
    private val _onlyWorkDayData = MutableLiveData<Boolean>()
    private val _needNotifyData = MutableLiveData<Boolean>()
    private val _repeatData = MutableLiveData<IntArray>()
    /**
     * Stays 0 until loadAlarm finds a stored alarm, and updateAlarm writes under this id.
     */
    private var _alarmId: Long = 0
    /**
     * Set from the loaded alarm and copied by buildAlarm, though updateAlarm then sets enable to
     * true anyway.
     */
    private var _enabled = true
    /**
     * Not exposed as LiveData; loadAlarm replaces the default 10 with the stored value, and
     * buildAlarm copies it into the alarm.
     */
    var sortFlag = 10

    /**
     * When null, saves still happen but the main screen's alarmData and alarmEditData get no new
     * value.
     */
    var mainViewModel: MainViewModel? = null

    /**
     * An hour of -1 means no time has been chosen yet, and checkParameters rejects it. This is a
     * plain field, not LiveData, so setting it does not notify observers.
     */
    private var _startTime = Pair(-1, 0)

    /**
     * The defaults make buildAlarm's !! reads succeed on a new task: work days only on, modifying
     * allowed, notifications off and repeat holding a single 0.
     */
    init {
        _timeData.value = Pair(-1, 0)
        _lockTimeData.value = 1
        _startTime = Pair(-1, 0)
        Pair(0, 0)
        _timeSpanData.value = Pair(0L, 0)
        MutableLiveData<String>().value = ""
        _screenChangeData.value = false
        _holidayJumpData.value = false
        _nearNotifyData.value = false
        _onlyWorkDayData.value = true
        _allowedModifyData.value = true
        _needNotifyData.value = false
        _repeatData.value = intArrayOf(0)
    }

    val allowedModifyData: MutableLiveData<Boolean>
        get() {
            return _allowedModifyData
        }

    val timeData: MutableLiveData<Pair<Int, Int>>
        get() {
            return _timeData
        }

    val startTime: Pair<Int, Int>
        get() {
            return _startTime
        }

    val holidayJumpData: MutableLiveData<Boolean>
        get() {
            return _holidayJumpData
        }

    val lockTimeData: MutableLiveData<Int>
        get() {
            return _lockTimeData
        }

    val nearNotifyData: MutableLiveData<Boolean>
        get() {
            return _nearNotifyData
        }

    val needNotifyData: MutableLiveData<Boolean>
        get() {
            return _needNotifyData
        }

    val onlyWorkDayData: MutableLiveData<Boolean>
        get() {
            return _onlyWorkDayData
        }

    val repeatData: MutableLiveData<IntArray>
        get() {
            return _repeatData
        }

    val saveSuccessData: MutableLiveData<Boolean>
        get() {
            return _saveSuccessData
        }

    val screenChangeData: MutableLiveData<Boolean>
        get() {
            return _screenChangeData
        }

    val timeSpanData: MutableLiveData<Pair<Long, Int>>
        get() {
            return _timeSpanData
        }

    /**
     * Keeps today's date and replaces the time, so a start time of (22, 30) gives today at
     * 22:30:00.000 in the device's time zone.
     */
    fun getStartMillis(): Long {
        return Calendar.getInstance().let {
            it[Calendar.HOUR_OF_DAY] = startTime.first
            it[Calendar.MINUTE] = startTime.second
            it[Calendar.SECOND] = 0
            it[Calendar.MILLISECOND] = 0
            it.timeInMillis
        }
    }

    /**
     * Does nothing if no alarm has this id, so the defaults and _alarmId of 0 remain. The fields
     * use postValue because this runs off the main thread.
     */
    fun loadAlarm(alarmId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            val alarm = repository.getAlarmById(alarmId)
            AppLog.debug(TAG, "loadAlarm:$alarm")
            if (alarm != null) {
                _alarmId = alarmId
                val mDateStart = Calendar.getInstance()
                mDateStart.timeInMillis = alarm.start
                val mDateEnd = Calendar.getInstance()
                mDateEnd.timeInMillis = alarm.end
                AppLog.debug(TAG, "mDateStart " + mDateStart[Calendar.HOUR_OF_DAY].toString() + ":" + mDateStart[Calendar.MINUTE] + " mDateEnd  " + mDateEnd[Calendar.HOUR_OF_DAY] + ":" + mDateEnd[Calendar.MINUTE])
                // Assigned directly on the IO thread, while timeData receives the same pair
                // through postValue.
                _startTime = Pair(mDateStart[Calendar.HOUR_OF_DAY], mDateStart[Calendar.MINUTE])
                _timeData.postValue(_startTime)
                _lockTimeData.postValue(lockIndexBetween(alarm.start, alarm.end))
                _repeatData.postValue(alarm.repeat)
                _onlyWorkDayData.postValue(alarm.onlyWorkDay)
                _allowedModifyData.postValue(alarm.allowedModify)
                _needNotifyData.postValue(alarm.needNotify)
                _enabled = alarm.enable
                _timeSpanData.postValue(Pair(alarm.start, AlarmUtils.timeToIndex(abs(alarm.end - alarm.start))))
                _screenChangeData.postValue(alarm.colorScreen)
                // While the holiday-jump feature is off, the stored flag is ignored and false is
                // posted, so a later save also stores false.
                if (!FeatureUtils.isHolidayJumpEnabled) {
                    _holidayJumpData.postValue(false)
                } else {
                    _holidayJumpData.postValue(alarm.holidayJump)
                }
                sortFlag = alarm.sortFlag
                _nearNotifyData.postValue(alarm.nearNotify)
            }
        }
    }

    /**
     * Changes only the field, not timeData, so observers of timeData do not see this new time.
     */
    fun setStartTime(startTime: Pair<Int, Int>) {
        _startTime = startTime
    }

    /**
     * The !! reads depend on init having filled every LiveData; call checkParameters first so
     * startTime's hour is not -1. start is today at the chosen hour and minute, and end adds the
     * lock index turned back into startCalendar.
     */
    private fun buildAlarm(): Alarm {
        val alarm = Alarm()
        val startCalendar = Calendar.getInstance()
        startCalendar[Calendar.HOUR_OF_DAY] = startTime.first
        startCalendar[Calendar.MINUTE] = startTime.second
        startCalendar[Calendar.SECOND] = 0
        startCalendar[Calendar.MILLISECOND] = 0
        alarm.repeat = _repeatData.value!!
        alarm.start = startCalendar.timeInMillis
        alarm.end = startCalendar.timeInMillis + AlarmUtils.indexToMillis(_lockTimeData.value!!)
        alarm.onlyWorkDay = _onlyWorkDayData.value!!
        alarm.allowedModify = _allowedModifyData.value!!
        alarm.needNotify = _needNotifyData.value!!
        alarm.enable = _enabled
        alarm.holidayJump = _holidayJumpData.value!!
        alarm.colorScreen = _screenChangeData.value!!
        alarm.sortFlag = this.sortFlag
        alarm.nearNotify = _nearNotifyData.value!!
        return alarm
    }

    /**
     * Reads the fields and sets resultData.value right away, so it must be called on the main
     * thread. resultData becomes true while the write runs and is posted back to false after
     * either outcome. On success the saved alarm goes to mainViewModel's alarmEditData.
     */
    fun updateAlarm() {
        val alarm = buildAlarm()
        alarm.id = _alarmId
        // Saving an edited task turns it on, even when the loaded alarm was disabled.
        alarm.enable = true
        resultData.value = Pair(true, null)
        AppLog.info(
            TAG, "updateAlarm: start= " + alarm.start + " end=" + alarm.end
        )
        // Clears any skip state before the new times are written.
        WellBeingUtils.clearSkipAlarm()
        viewModelScope.launch(Dispatchers.IO) {
            // updateAlarm writes over the loaded alarm by reusing _alarmId; -2 means it conflicts
            // with another task, and any other value counts as success.
            val resultId = repository.updateAlarm(alarm)
            if (resultId == -2L) {
                messageData.postValue(WellBeingApplication.instance.getString(R.string.task_exit_conflict))
            } else {
                saveSuccessData.postValue(true)
                mainViewModel?.alarmEditData?.postValue(alarm)
            }
            resultData.postValue(Pair(false, null))
        }
    }

    /**
     * Same threading and resultData flow as updateAlarm, but the alarm has no id yet. Success
     * gives it the returned id, sends it to mainViewModel's alarmData and reports a create event
     * with its toString.
     */
    fun addAlarm() {
        val alarm = buildAlarm()
        resultData.value = Pair(true, null)
        AppLog.info(
            TAG, "addAlarm: start= " + alarm.start + " end=" + alarm.end
        )
        viewModelScope.launch(Dispatchers.IO) {
            // addAlarm saves a new alarm: -1 means a conflict, and any other value becomes the new
            // alarm's id.
            val resultId = repository.addAlarm(alarm)
            if (resultId == -1L) {
                messageData.postValue(WellBeingApplication.instance.getString(R.string.task_exit_conflict))
            } else {
                alarm.id = resultId
                mainViewModel?.alarmData?.postValue(alarm)
                saveSuccessData.postValue(true)
                ActionStatistics.getInstance().reportCreateNewTask(alarm.toString())
            }
            resultData.postValue(Pair(false, null))
        }
    }

    /**
     * Returns false before a time is picked, because the hour is still -1 from init, or when a
     * field buildAlarm depends on has no value.
     */
    fun checkParameters(): Boolean {
        AppLog.debug(TAG, "checkParameters():" + _startTime.first)
        if (timeData.value == null) {
            return false
        }
        if (_startTime.first <= -1 || _lockTimeData.value == null || _repeatData.value == null) {
            return false
        }
        return true
    }

    /**
     * Returns a new Pair with the same two values, which is equal to the argument but not the same
     * instance.
     */
    fun copyTime(pair: Pair<Int, Int>): Pair<Int, Int> {
        return Pair(pair.first, pair.second)
    }

    companion object {
        private const val TAG = "SleepTaskViewModel"
    }
}
