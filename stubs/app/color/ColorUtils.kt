// Stand-in for the vendor UI library's colour helper: resolves a theme colour attribute.
package app.color

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat

object ColorUtils {

    // The colour the context's theme gives the attribute; 0 (transparent) without a context or when
    // the theme does not define it.
    @JvmStatic
    fun resolveColor(context: Context?, attr: Int): Int {
        val value = TypedValue()
        if (context == null || !context.theme.resolveAttribute(attr, value, true)) {
            return 0
        }
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }
}
