package statusbar

import android.app.StatusBarManager

/**
 * Status bar helpers over the platform's StatusBarManager.
 */
object StatusBarUtils {

    /**
     * Closes the notification panel. Throws SecurityException without EXPAND_STATUS_BAR.
     */
    fun collapsePanels(statusBarManager: StatusBarManager?) {
        statusBarManager?.collapsePanels()
    }
}
