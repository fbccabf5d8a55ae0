/*
 * Base for feature view models. It exposes two LiveData fields for results and messages and two
 * ways to run work off the main thread. Lifecycle hooks are empty for subclasses to override.
 */
package com.lanmenix.wellbeing.features.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import executor.RunnableExecutor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel(), LifecycleObserver {

    /**
     * Declared as MutableLiveData, so callers can set and observe it directly.
     */
    val resultData: MutableLiveData<Pair<Boolean, String?>> = MediatorLiveData()
    val messageData: MutableLiveData<String> = MediatorLiveData()

    fun launchCoroutine(function: suspend () -> Unit) {
        // Work runs on the IO dispatcher and is cancelled when the view model is cleared, so a
        // function must use postValue, not setValue, to update LiveData.
        viewModelScope.launch(Dispatchers.IO) {
            function()
        }
    }

    fun postRunnable(runnable: Runnable) {
        RunnableExecutor.getInstance().post(runnable)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    open fun onCreate() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun onResume() {
    }
}
