/*
 * Holds a density-independent pixel value and converts it to and from screen pixels using the
 * display density.
 */
package dimen

import android.content.Context

class Dp(val value: Float) {
    companion object Factory {
        fun fromPixels(context: Context, pixels: Int): Dp {
            return toDp(pixels, context)
        }
    }

    operator fun compareTo(other: Dp) = value.compareTo(other.value)

    fun toPx(context: Context): Float {
        // Example: 16 dp at density 2.0 gives 32 px.
        return value * context.resources.displayMetrics.density
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as Dp

        // Float.compareTo makes NaN equal to NaN and tells 0.0 from -0.0, which matches
        // Float.hashCode.
        if (value.compareTo(other.value) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return "$value dp"
    }
}
