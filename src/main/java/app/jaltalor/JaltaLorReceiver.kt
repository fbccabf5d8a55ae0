/*
 * Reacts to a broadcast carrying a list of updated config names. When that list includes the
 * wellbeing config name, it starts a coroutine on the IO dispatcher that hands the name to
 * RusUtils.syncer, so the version check and file write run after onReceive returns.
 */
package app.jaltalor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class JaltaLorReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        AppLog.log.info(TAG, "RUS is updating!")
        if (context is Context && intent is Intent) {
            try {
                val fileList = intent.getStringArrayListExtra("ROM_UPDATE_CONFIG_LIST")
                // A missing extra gives null and skips syncing; entries other than the wellbeing
                // config name are ignored.
                if (fileList is ArrayList<String>) {
                    if (fileList.contains(SYS_CONFIG_NAME)) {
                        GlobalScope.launch(Dispatchers.IO) {
                            RusUtils.syncer.syncConfig(context, SYS_CONFIG_NAME)
                        }
                    }
                }
            } catch (e: Exception) {
                AppLog.log.info(TAG, "rus data is error quite")
                return
            }
        }
    }

    companion object {
        private const val TAG = "JaltaLorReceiver"
        private const val SYS_CONFIG_NAME = "sys_well_being_config_list"
    }
}
