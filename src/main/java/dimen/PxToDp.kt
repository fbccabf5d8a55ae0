/*
 * Converts whole pixels to Dp by dividing by display density.
 */
package dimen

import android.content.Context

fun toDp(pixels : Int, context: Context) : Dp {
    val scale: Float = context.resources.displayMetrics.density
    return Dp(pixels / scale)
}
