package app.flags

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.lock.LockControllerProvider
import logging.AppLog

/**
 * Registered by LockActivity while a lock is up: the system reports that it stopped the launch of
 * an app that is not allowed during the lock, and the lock screen is brought back.
 */
class InterceptReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        AppLog.log.print("InterceptReceiver", intent?.action)
        if (context == null) return
        LockControllerProvider.instance.tryLock(context)
    }
}
