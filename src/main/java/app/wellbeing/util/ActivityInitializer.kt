package app.wellbeing.util

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Color
import androidx.core.view.WindowCompat

/**
 * Sets up a page's window: a transparent status bar with dark icons on the light theme and light
 * icons in night mode. Pages call it again after a configuration change.
 */
object ActivityInitializer {

    fun initialize(activity: Activity) {
        initialize(activity, null)
    }

    fun init(activity: Activity) {
        initialize(activity, null)
    }

    /**
     * The dialog's window when there is a dialog, else the activity's.
     */
    fun initialize(activity: Activity?, dialog: Dialog?) {
        val window = dialog?.window ?: activity?.window ?: return
        val uiMode = window.context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        window.statusBarColor = Color.TRANSPARENT
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars =
            uiMode != Configuration.UI_MODE_NIGHT_YES
    }
}
