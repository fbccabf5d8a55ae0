package device

import android.content.Context

/**
 * Tells apart the kinds of device the pages behave differently on.
 */
object DeviceUtils {

    /**
     * Large screens (tablets, unfolded foldables) keep their task list page across resumes and
     * follow window changes through configuration changes; phones rebuild the list page.
     */
    fun isTargetModel(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= 600
}
