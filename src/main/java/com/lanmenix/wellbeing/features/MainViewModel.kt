package com.lanmenix.wellbeing.features

import androidx.lifecycle.MutableLiveData
import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import com.lanmenix.wellbeing.features.base.BaseViewModel

class MainViewModel : BaseViewModel() {
    val statementAlert = MutableLiveData<Boolean>()
    val alarmData = MutableLiveData<Alarm>()
    val alarmEditData = MutableLiveData<Alarm>()
    val startTime = MutableLiveData<Long>()
    val endTime = MutableLiveData<Long>()
}
