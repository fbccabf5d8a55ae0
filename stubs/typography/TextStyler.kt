// Stand-in for the vendor UI library's text styler: limits how far the user's font scale may
// enlarge a text, by level (1 = not at all, 5 = up to 1.6 times).
package typography

import android.util.TypedValue
import android.widget.TextView

object TextStyler {
    private val maxScales = floatArrayOf(1f, 1.15f, 1.3f, 1.45f, 1.6f)

    @JvmStatic
    fun style(view: TextView, level: Int) {
        val fontScale = view.resources.configuration.fontScale
        val maxScale = maxScales[(level - 1).coerceIn(0, maxScales.size - 1)]
        if (fontScale > maxScale) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.textSize / fontScale * maxScale)
        }
    }
}
