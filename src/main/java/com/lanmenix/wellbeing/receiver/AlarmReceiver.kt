/*
 * Passes each non-null broadcast intent to StageManager. A null context returns early, after the
 * action has been logged.
 */
package com.lanmenix.wellbeing.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.AppLog
import app.stage.StageManager

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        AppLog.log.print("AlarmReceiver", intent?.action)
        if (context == null) return
        if (null != intent) {
            StageManager.getInstance(context).handleIntent(context, intent)
        }
    }
}
