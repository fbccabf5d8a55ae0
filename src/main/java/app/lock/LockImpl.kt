/*
 * Applies and lifts a lock task on the device. createLockTask starts the alarm service and then
 * doTask, tryLock reruns doTask only while the is_in_lock_task preference is true, and endLockTask
 * runs endTask. doTask shows the lock screen, sets that preference, restricts the device through
 * LockImplUtil.disableAll, refreshes stage protection and requests an app clean; endTask undoes
 * these through LockImplUtil.restoreAll. Both are synchronized on the instance, so a start and an
 * end on one LockImpl never interleave.
 */
package app.lock

import app.stage.StageManager
import app.stage.TaskLockInfo
import android.app.OplusWhiteListManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import contract.AllowListContract
import logging.AppLog
import app.wellbeing.util.PreferenceStore
import com.lanmenix.wellbeing.application.WellBeingApplication
import com.lanmenix.wellbeing.features.lock.LockActivity
import com.lanmenix.wellbeing.services.AlarmService
import java.util.Arrays

private const val LOG_TAG = "LockImpl"

/**
 * Default implementation of [LockController], created by [LockControllerProvider].
 */
class LockImpl : LockController {

  /**
   * Returns true and reapplies the whole lock only when the stored flag says a lock is still
   * active. The LockActivity it finds is only logged.
   */
  override fun tryLock(context: Context): Boolean {
    val isStillLock = LockImplUtil.isInLockTask
    val lockActivity = WellBeingApplication.getInstance().findActivity(
      LockActivity::class.java)
    AppLog.w(LOG_TAG, "try lock : isStillLock:" + isStillLock.toString() + " lockActivity:" + lockActivity?.toString())
    if (isStillLock) {
      startLock(context)
      return true
    }
    return false
  }

  private fun startLock(context: Context) {
    doTask(context, StageManager.getInstance(context).lockState)
  }

  override fun endLockTask(context: Context, reason: Int, extra: Int) {
    val isStillLock = LockImplUtil.isInLockTask
    val lockActivity = WellBeingApplication.getInstance().findActivity(
      LockActivity::class.java)
    AppLog.w(LOG_TAG, "end lock task data:" + isStillLock.toString() + " " + lockActivity)
    endTask(context, reason, StageManager.getInstance(context).lockState)
  }

  override fun createLockTask(context: Context, extra: Int) {
    AppLog.i(LOG_TAG, "createLockTask")
    AlarmService.start(context)
    doTask(context, StageManager.getInstance(context).lockState)
  }

  @Synchronized
  private fun doTask(context: Context, taskLockInfo: TaskLockInfo?) {
    AppLog.d(LOG_TAG, "doTask now $taskLockInfo")
    startLockActivity(context)
    // The flag is written after the activity launch and before the restrictions, so tryLock treats
    // the lock as active even if a later step throws.
    PreferenceStore.getInstance().writeSecureCompat("is_in_lock_task", true)
    var whiteList: Array<String>? = null
    val lockRange = taskLockInfo?.lockRange
    if (lockRange != null) {
      whiteList = lockRange.getWhiteList()
    }
    // Apps from AllowListContract are appended after the lock range whitelist. With neither
    // present, disableAll gets null.
    val necessaryApps = AllowListContract.necessaryApps
    // Example: a lock range list [a, b] and necessary apps [c] give [a, b, c]; with no lock range,
    // [c] alone.
    if (necessaryApps != null && necessaryApps.isNotEmpty()) {
      AppLog.d(LOG_TAG, "necessary App Array number is ${necessaryApps.size}")
      whiteList = concatArrays(whiteList ?: emptyArray(), necessaryApps)
    }
    LockImplUtil.disableAll(context, whiteList)
    // Existing protection for this package is removed first so the add below replaces it. A
    // failure in lookup or removal is only logged, and the add still runs.
    try {
      val protectList = OplusWhiteListManager(context).getStageProtectListFromPkg(context.packageName, 0)
      AppLog.d(LOG_TAG, "protect List FromPkg: " + protectList.joinToString(separator = ","))
      if (protectList.isNotEmpty()) {
        OplusWhiteListManager(context).removeStageProtectInfo(context.packageName)
      }
    } catch (exception: Exception) {
      AppLog.e(LOG_TAG, "doTask exception$exception")
    }
    OplusWhiteListManager(context).addStageProtectInfo(context.packageName, 7200000)
    startCleanService(context)
  }

  /**
   * Builds an array of both sizes filled with "", then copies left at index 0 and right just after
   * it. Sizes 2 and 1 give 3 slots, with right starting at index 2.
   */
  private fun concatArrays(leftArray: Array<String>, rightArray: Array<String>): Array<String> {
    val newSize = leftArray.size + rightArray.size
    return Array(newSize) { "" }.apply {
      leftArray.copyInto(this, 0, 0, leftArray.size)
      rightArray.copyInto(this, leftArray.size, 0, rightArray.size)
    }
  }

  @Synchronized
  private fun endTask(context: Context, reason: Int, taskLockInfo: TaskLockInfo?) {
    AppLog.d(LOG_TAG, "end task $taskLockInfo")
    // The flag is cleared first, so tryLock stops reapplying the lock even if a later step throws.
    PreferenceStore.getInstance().writeSecureCompat("is_in_lock_task", false)
    OplusWhiteListManager(context).removeStageProtectInfo(context.packageName)
    endLockActivity(reason)
    // Only the lock range list is passed on, not the necessary apps that doTask added.
    var whiteList: Array<String>? = null
    val lockRange = taskLockInfo?.lockRange
    if (lockRange != null) {
      whiteList = lockRange.getWhiteList()
    }
    LockImplUtil.restoreAll(context, whiteList)
  }

  private fun startLockActivity(context: Context) {
    AppLog.d(LOG_TAG, "start Lock activity")
    WellBeingApplication.getInstance().setLockStarting(true)
    val intent = Intent()
    intent.action = "com.lanmenix.WELL_BEING.LOCK"
    // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP closes
    // anything above an existing lock screen instance.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    ContextCompat.startActivity(context, intent, null)
    // While the app is not yet locked, an alarm request with extra value 2 is also sent to
    // AlarmService.
    if (!WellBeingApplication.getInstance().isLocked) {
      val alarmIntent = Intent()
      alarmIntent.action = "android.intent.action.ACTION.WELL_BEING.ALARM"
      alarmIntent.putExtra("com.lanmenix.wellbeing.ALARM_EXTRA", 2)
      AlarmService.startAlarmService(context, alarmIntent)
    }
  }

  private fun endLockActivity(reason: Int) {
    AppLog.d(LOG_TAG, "end lock activity reason:$reason")
    // Sleep days are counted for reason 1 before the activity check, so they count even when no
    // lock screen is open.
    if (reason == 1) {
      recordSleepDays()
    }
    val lockActivity = WellBeingApplication.getInstance().findActivity(
      LockActivity::class.java)
    if (lockActivity == null) {
      AppLog.d(LOG_TAG, "there is no LockActivity running")
      return
    }
    AppLog.d(LOG_TAG, "endLockActivity :" + WellBeingApplication.getInstance().isLocked)
    // When not yet locked, the lock start is cleared instead of finishing the activity.
    if (!WellBeingApplication.getInstance().isLocked) {
      WellBeingApplication.getInstance().clearLockStarting()
    } else {
      lockActivity.finish()
    }
  }

  private fun startCleanService(context: Context) {
    val packageList = ArrayList(
      Arrays.asList(
        "com.lanmenix.wellbeing",
        "com.cleanmaster.sdk",
        "com.oppo.launcher",
        "com.android.launcher"
      )
    )
    // The clean request goes out only if exactly one service resolves, and the package list is
    // sent as filterapplist.
    val explicitServiceIntent = getExplicitServiceIntent(context, Intent("oppo.intent.action.REQUEST_APP_CLEAN_RUNNING"))
    if (explicitServiceIntent != null) {
      explicitServiceIntent.putExtra("IsShowCleanFinishToast", false)
      explicitServiceIntent.putExtra("caller_package", "com.oplus.athena.lightclear")
      explicitServiceIntent.putExtra("need_wake_up", true)
      explicitServiceIntent.putExtra("clear_system", true)
      explicitServiceIntent.putStringArrayListExtra("filterapplist", packageList)
      context.startService(explicitServiceIntent)
    }
  }

  /**
   * Turns the implicit intent into an explicit copy aimed at the single matching service. No match
   * or several matches give null.
   */
  private fun getExplicitServiceIntent(context: Context, intent: Intent): Intent? {
    val services = context.packageManager.queryIntentServices(intent, 0)
    if (services.size != 1) {
      return null
    }
    val packageName = services[0].serviceInfo.packageName
    val className = services[0].serviceInfo.name
    AppLog.i(LOG_TAG, "getExplicitServiceIntent packageName: $packageName,className+$className")
    val componentName = ComponentName(packageName, className)

    val explicitIntent = Intent(intent)
    explicitIntent.component = componentName
    return explicitIntent
  }

  fun recordSleepDays() {
    LockController.SleepDayCounter.countSleepDays(this)
  }
}
