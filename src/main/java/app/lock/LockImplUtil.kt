/*
 * Applies and undoes the device restrictions of a lock: home key, edge panel, confine mode, audio
 * focus, overlay token, speech wakeup and, on restore, the status bar. Before a user setting is
 * overwritten, its value is saved under a matching _for_wellbeing_assistant key. Restore writes
 * the saved value back and resets that key to -1 or null, which marks that nothing is saved.
 * disableAll and restoreAll are synchronized on the companion and share lockBinder, which
 * disableAll creates and restoreAll drops. isInLockTask reads the same flag LockImpl writes.
 */
package app.lock

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Binder
import android.os.IBinder
import com.oplus.confinemode.OplusConfineModeManager
import logging.AppLog
import settings.SystemSettings
import app.wellbeing.util.LockKeyManager
import app.wellbeing.util.PreferenceStore

private const val LOG_TAG = "LockImplUtil"

class LockImplUtil {
    companion object {
        /**
         * Overlay token shared by disableAll, restoreAll and setOverlayAllowedDefault. It is null
         * until disableAll runs and again after restoreAll.
         */
        private var lockBinder: Binder? = null

        /**
         * Reads false when the flag was never written.
         */
        val isInLockTask: Boolean
            get() = PreferenceStore.getInstance().readSecureValue("is_in_lock_task", false)

        @Synchronized
        fun disableAll(context: Context, appWhiteList: Array<String>?) {
            AppLog.d(LOG_TAG, "disable all status")
            disableHomeKey(context)
            disableEdgePanel(context)
            applyConfineMode(true, appWhiteList?.toList())
            requestAudioFocus(context)
            // A repeated disableAll keeps the existing token, so one lock uses one token until
            // restoreAll.
            if (lockBinder == null) {
                lockBinder = Binder()
            }
            if (lockBinder != null) {
                setOverlayAllowed(lockBinder!!, true, appWhiteList)
            }
            disableSpeechWakeup(context)
        }

        /**
         * Overlays back to their default: allowed, with no lock's allow list.
         */
        fun setOverlayAllowedDefault(context: Context) {
            // Without a current token, a throwaway Binder is used and lockBinder stays null.
            setOverlayAllowed(lockBinder ?: Binder(), true, null)
        }

        @Synchronized
        fun restoreAll(context: Context, appWhiteList: Array<String>? = null) {
            AppLog.d(LOG_TAG, "recovery all status")
            enableHomeKey(context)
            restoreEdgePanel(context)
            // The list is passed along, but applyConfineMode with false clears the permit list
            // regardless of it.
            applyConfineMode(false, appWhiteList?.toList())
            if (lockBinder != null) {
                setOverlayAllowed(lockBinder!!, true, appWhiteList)
            }
            // Dropped after use so the next disableAll creates a new token.
            lockBinder = null
            restoreSpeechWakeup(context)
            restoreStatusBar(context)
        }

        private fun disableHomeKey(context: Context) {
            AppLog.i(LOG_TAG, "disableHomeKey")
            LockKeyManager.setHomeKeyLocked(context, 3)
        }

        private fun enableHomeKey(context: Context) {
            AppLog.i(LOG_TAG, "enableHomeKey")
            LockKeyManager.setHomeKeyLocked(context, 0)
        }

        private fun disableSpeechWakeup(context: Context) {
            // Example: a live value of 1 with no backup saves 1 and sets the live value to 0. A
            // missing setting reads -1, leaving the backup at -1 and the live value untouched.
            val speechPowerOnSwitch = SystemSettings.getInt(
                "speech_assist_power_wakeup",
                -1
            )
            AppLog.d(LOG_TAG, "should disable Breeno?: $speechPowerOnSwitch ")
            //WellBeing_Assistant平台，使用者的唤醒开关状态
            // Only the first disable before a restore saves it, so a relock keeps the user's value.
            if (SystemSettings.getInt("speech_assist_power_wakeup_for_wellbeing_assistant", -1) == -1) {
                SystemSettings.putInt(
                    "speech_assist_power_wakeup_for_wellbeing_assistant",
                    speechPowerOnSwitch
                )
            }
            if (speechPowerOnSwitch != -1) {
                SystemSettings.putInt("speech_assist_power_wakeup", 0)
            }
        }

        private fun restoreSpeechWakeup(context: Context) {
            //WellBeing_Assistant平台，使用者的唤醒开关状态
            val speechPowerOnSwitch = SystemSettings.getInt(
                "speech_assist_power_wakeup_for_wellbeing_assistant", -1
            )
            AppLog.d(LOG_TAG, "should recovery Breeno?: $speechPowerOnSwitch")
            // A backup of -1 means nothing was saved, so nothing changes. Otherwise the backup is
            // reset to -1 first and the saved value goes back to the live key.
            if (speechPowerOnSwitch != -1) {
                SystemSettings.putInt(
                    "speech_assist_power_wakeup_for_wellbeing_assistant",
                    -1
                )
                SystemSettings.putInt(
                    "speech_assist_power_wakeup", speechPowerOnSwitch
                )
            }
        }

        private fun disableEdgePanel(context: Context) {
            // A missing live value is stored as Origin:null, so the backup is non-null and its
            // presence marks that a value was saved.
            val edgePanelEnabled = SystemSettings.getString("edge_panel_toggle")
            AppLog.d(LOG_TAG, "should disable SlideBar?: $edgePanelEnabled")
            //WellBeing_Assistant平台，使用者关闭边缘面板的状态初始化
            if (SystemSettings.getString("edge_panel_toggle_for_wellbeing_assistant") == null) {
                SystemSettings.putString(
                    "edge_panel_toggle_for_wellbeing_assistant", "Origin:$edgePanelEnabled"
                )
            }
            // The panel is switched off on every call, whether or not a backup was written.
            SystemSettings.putInt("edge_panel_toggle", 0)
        }

        private fun restoreEdgePanel(context: Context) {
            //WellBeing_Assistant平台，使用者关闭边缘面板的状态
            val edgePanelEnabled = SystemSettings.getString(
                "edge_panel_toggle_for_wellbeing_assistant"
            )
            AppLog.d(LOG_TAG, "should recovery SlideBar?: $edgePanelEnabled")
            // The part after Origin: is the saved value, so Origin:1 writes 1 back and Origin:null
            // writes null. A backup without a colon is left alone.
            if (edgePanelEnabled != null && edgePanelEnabled.contains(":")) {
                val enabledStatus = edgePanelEnabled.split(":")[1]
                SystemSettings.putString("edge_panel_toggle_for_wellbeing_assistant", null)
                if ((enabledStatus == "null")) {
                    SystemSettings.putString("edge_panel_toggle", null)
                } else {
                    SystemSettings.putString("edge_panel_toggle", enabledStatus)
                }
            }
        }

        private fun restoreStatusBar(context: Context) {
            val statusBarDisabled = SystemSettings.getString(
                "oppo_statusbar_expand_disable_when_lock_for_wellbeing_assistant"
            )
            AppLog.d(LOG_TAG, "should recovery status bar when lock?: $statusBarDisabled")
            // Same backup format as the edge panel: the part after the colon goes to
            // statusbar_expand_disable, and the backup key is set to null.
            if (statusBarDisabled != null && statusBarDisabled.contains(":")) {
                val enabledStatus = statusBarDisabled.split(":")[1]
                SystemSettings.putString("oppo_statusbar_expand_disable_when_lock_for_wellbeing_assistant", null)
                if ((enabledStatus == "null")) {
                    SystemSettings.putString("statusbar_expand_disable", null)
                } else {
                    SystemSettings.putString("statusbar_expand_disable", enabledStatus)
                }
            }
        }

        fun requestAudioFocus(context: Context) {
            AppLog.w(LOG_TAG, "requestMedia")
            try {
                val audioManager = context.getSystemService(AudioManager::class.java)
                if (audioManager != null) {
                    // Requests transient focus with no listener. The result code is only logged
                    // and any exception is caught, so a refused request does not stop disableAll.
                    val audioFocusRequest =
                        AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                            .build()
                    AppLog.i(LOG_TAG, "requestAudioFocus:" + audioManager.requestAudioFocus(audioFocusRequest))
                }
            } catch (e: Exception) {
                AppLog.w(LOG_TAG, "requestMedia cause error:" + e.message)
            }
        }

        private fun applyConfineMode(allowConfine: Boolean, appWhiteList: List<String>?) {
            AppLog.d(
                LOG_TAG,
                "intercept launch app intercept: " + allowConfine + " overlayWhiteList:" + appWhiteList?.joinToString()
            )
            // Mode 4 is switched to allowConfine. When on, the same allow list is sent twice with
            // different arguments; when off, the permit list is sent as null.
            OplusConfineModeManager.getInstance().setConfineMode(4, allowConfine)
            if (allowConfine) {
                OplusConfineModeManager.getInstance().setPermitList(4, 5, appWhiteList, false)
                OplusConfineModeManager.getInstance().setPermitList(4, 6, appWhiteList, true)
            } else {
                OplusConfineModeManager.getInstance().setPermitList(4, 0, null, false)
            }
        }

        private fun setOverlayAllowed(
            binder: IBinder,
            allowed: Boolean,
            appWhiteList: Array<String>?
        ): Boolean {
            AppLog.d(
                LOG_TAG,
                "setOverlayAllowed allowed: " + allowed + " overlayWhiteList:" + appWhiteList?.joinToString()
            )
            return true
        }
    }
}
