package com.lanmenix.wellbeing.features.whiteList

import app.allowlist.AllowListProvider
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lanmenix.wellbeing.application.WellBeingApplication
import com.lanmenix.wellbeing.features.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.AppItem

class WhiteListViewModel : BaseViewModel() {
    var isReverse = false
    val systemApps = MutableLiveData<List<AppItem>>()
    val userApps = MutableLiveData<List<AppItem>>()

     /**
      * Loads installed apps off the main thread and splits them by allowed, keeping the
      * provider's order within each list. resultData gets true before the load and false once both
      * lists are posted.
      */
     fun loadApps() {
        resultData.postValue(true to "")
        viewModelScope.launch(Dispatchers.IO) {
            val context = WellBeingApplication.instance.baseContext
            // The provider's result must be an ArrayList; any other list type throws
            // ClassCastException inside the coroutine.
            val installedApps = AllowListProvider.getInstalledApps(context, isReverse) as ArrayList<AppItem>
            val systemList = ArrayList<AppItem>()
            val list = ArrayList<AppItem>()
            installedApps.forEach {
                if (it.allowed) {
                    systemList.add(it)
                } else {
                    list.add(it)
                }
            }
            systemApps.postValue(systemList)
            userApps.postValue(list)
            resultData.postValue(false to "")
        }
    }
}
