/*
 * Holds LiveData for a save result, an alarm to show, an alarm being edited, and the ids of alarms
 * to open or edit, with no logic of its own.
 */
package com.lanmenix.wellbeing.features

import androidx.lifecycle.MutableLiveData
import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import com.lanmenix.wellbeing.features.base.BaseViewModel

class MainViewModel : BaseViewModel() {
    val saveStatus = MutableLiveData<Boolean>()
    val alarmData = MutableLiveData<Alarm>()
    val alarmEditData = MutableLiveData<Alarm>()
    val openAlarmId = MutableLiveData<Long>()
    val editAlarmId = MutableLiveData<Long>()
}
