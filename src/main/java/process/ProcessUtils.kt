package process

import android.app.ActivityManager
import android.content.Context

/**
 * Process helpers over ActivityManager.
 */
object ProcessUtils {

    /**
     * This app's running processes, or null when the system gives none.
     */
    @JvmStatic
    fun getRunningAppProcesses(context: Context): List<ActivityManager.RunningAppProcessInfo>? {
        return context.getSystemService(ActivityManager::class.java)?.runningAppProcesses
    }
}
