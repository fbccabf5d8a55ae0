/*
 * Locks or releases the Home key for a focus mode, choosing the mechanism by platform level.
 * setHomeKeyLocked always stores the mode state first. Then, above API 30, it registers or removes
 * a Home-key interceptor, and on earlier levels it sends a broadcast carrying the type and the
 * package name.
 */
package app.wellbeing.util

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.OplusKeyEventManager
import android.util.ArrayMap
import android.view.KeyEvent
import logging.AppLog

object LockKeyManager {
    /**
     * The same observer instance is passed to register and unregister, so the removal matches the
     * registration.
     */
    private val keyEventListener = OplusKeyEventManager.OnKeyEventObserver { keyEvent ->
        keyEvent.keyCode
    }

    // 注册Home键监听
    private fun registerInterceptor(context: Context) {
        // Catching Throwable also catches errors, not only exceptions, so any failure ends in a
        // log line.
        try {
            val componentKeys = ArrayMap<Int, Int>()
            // Only KEYCODE_HOME is listed for interception.
            componentKeys[KeyEvent.KEYCODE_HOME] = 0
            val result = OplusKeyEventManager.getInstance().registerKeyEventInterceptor(context, "WellBeingAssist", keyEventListener, componentKeys)
            AppLog.i("LockKey", "registerKeyEventInterceptor result = $result")
        } catch (th: Throwable) {
            AppLog.e("LockKey", "registerKeyEventInterceptor error, $th ")
        }
    }

    private fun unregisterInterceptor(context: Context) {
        try {
            AppLog.d("LockKey", "unregisterKeyEventInterceptor OplusKeyEventManager.")
            val result = OplusKeyEventManager.getInstance().unregisterKeyEventInterceptor(context, "WellBeingAssist", keyEventListener)
            AppLog.i("LockKey", "unregisterKeyEventInterceptor result = $result")
        } catch (th: Throwable) {
            AppLog.e("LockKey", "unregisterKeyEventInterceptor error, $th ")
        }
    }

    @JvmStatic
    fun setHomeKeyLocked(context: Context, type: Int) {
        val osVersion = Build.VERSION.SDK_INT
        AppLog.i("LockKey", "setHomeKeyLocked: version: $osVersion, $type")
        // Only type 3 stores 1; every other type stores 0.
        if (3 == type) {
            PreferenceStore.getInstance().writeSecureCompat("key_well_being_assistant_mode_state", 1)
        } else {
            PreferenceStore.getInstance().writeSecureCompat("key_well_being_assistant_mode_state", 0)
        }
        // up to API 30 the key lock is set by broadcast, above it by the key event interceptor
        if (osVersion > Build.VERSION_CODES.R) {
            // Only types 0 and 3 act here. Type 0 also clears focusmode_switch, and other types
            // change nothing beyond the stored state.
            if (type == 0) {
                unregisterInterceptor(context)
                PreferenceStore.getInstance().writeSecure("focusmode_switch", 0)
                AppLog.i("LockKey", "setHomeKeyLocked focus normal")
            } else if (type == 3) {
                registerInterceptor(context)
            }
        } else {
            AppLog.i("LockKey", "lockHome: $type")
            sendKeyLockBroadcast(context, type)
        }
    }

    private fun sendKeyLockBroadcast(context: Context, type: Int) {
        val intent = Intent(ACTION_KEY_LOCK_MODE)
        intent.putExtra(EXTRA_KEY_LOCK_MODE, type)
        intent.putExtra(INTENT_PROCESS_NAME, context.packageName)
        // Only receivers holding the permission named by the constant get the broadcast.
        context.sendBroadcast(intent, OPPO_COMPONENT_SAFE_PERMISSION)
    }
}

const val OPPO_COMPONENT_SAFE_PERMISSION = "oppo.permission.OPPO_COMPONENT_SAFE"
const val ACTION_KEY_LOCK_MODE = "com.oppo.intent.action.KEY_LOCK_MODE"
const val EXTRA_KEY_LOCK_MODE = "KeyLockMode"
const val INTENT_PROCESS_NAME = "ProcessName"
