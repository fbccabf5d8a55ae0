package util

import android.content.Context
import com.lanmenix.wellbeing.R

/**
 * The status bar height in pixels: the platform's own dimension, else the app's.
 */
object BarUtils {
    fun getBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) {
            context.resources.getDimensionPixelSize(id)
        } else {
            context.resources.getDimensionPixelSize(R.dimen.wb_detail_statusbar_size)
        }
    }
}
