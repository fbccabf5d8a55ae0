/*
 * Handles shutdown and boot broadcasts. On shutdown, reboot or a shutdown request it releases the
 * home key lock on versions above R and saves the shutdown reason. On boot it restores all locks,
 * then hands the intent to StageManager once, gated by UpdateFlags.
 */
package com.lanmenix.wellbeing.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.lanmenix.wellbeing.application.WellBeingApplication
import app.flags.UpdateFlags
import app.lock.LockImplUtil
import logging.AppLog
import app.stage.StageManager
import sysprop.SystemPropertiesReader
import app.wellbeing.util.LockKeyManager
import app.wellbeing.util.PreferenceStore

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        AppLog.log.print("WellBootReceiver", intent?.action)
        when (intent?.action) {
            "com.android.internal.intent.action.REQUEST_SHUTDOWN", "android.intent.action.ACTION_SHUTDOWN", "android.intent.action.REBOOT" -> {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    // Passing 0 is the case the following log line calls releasing the home lock.
                    // It runs only when SDK_INT is above R.
                    LockKeyManager.setHomeKeyLocked(
                        WellBeingApplication.instance,
                        0
                    )
                    AppLog.log.print("WellBootReceiver", "release lock home")
                }
                reportShutdownReason()
            }

            "android.intent.action.BOOT_COMPLETED", "oppo.intent.action.BOOT_COMPLETED" -> {
                // The boot branch dereferences context with !!, so a null context throws here.
                LockImplUtil.restoreAll(context!!, null)
                // Only a broadcast that finds the flag false goes on to StageManager. It sets the
                // flag first, so a second boot broadcast while the flag stays true skips
                // handleIntent but still restores locks.
                if (!UpdateFlags.getFlag().get()) {
                    UpdateFlags.getFlag().set(true)
                    StageManager.getInstance(context).handleIntent(context, intent)
                }
            }
        }
    }

    private fun reportShutdownReason() {
        // Reads the sys.shutdown.requested system property and stores it as is under
        // shutdown_reason in secure preferences.
        val reason = SystemPropertiesReader.get("sys.shutdown.requested")
        PreferenceStore.getInstance().writeSecure("shutdown_reason", reason)
    }
}
