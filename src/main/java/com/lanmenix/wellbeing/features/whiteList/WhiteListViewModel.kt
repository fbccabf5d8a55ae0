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
    var listAllApps = false
    val allowedApps = MutableLiveData<List<AppItem>>()
    val otherApps = MutableLiveData<List<AppItem>>()

     /**
      * Loads installed apps off the main thread and splits them by allowed, keeping the
      * provider's order within each list. resultData gets true before the load and false once both
      * lists are posted.
      */
     fun loadApps() {
        resultData.postValue(true to "")
        viewModelScope.launch(Dispatchers.IO) {
            val context = WellBeingApplication.instance.baseContext
            val installedApps = AllowListProvider.getInstalledApps(context, listAllApps)
            val allowedList = ArrayList<AppItem>()
            val otherList = ArrayList<AppItem>()
            installedApps.forEach {
                if (it.allowed) {
                    allowedList.add(it)
                } else {
                    otherList.add(it)
                }
            }
            allowedApps.postValue(allowedList)
            otherApps.postValue(otherList)
            resultData.postValue(false to "")
        }
    }
}
