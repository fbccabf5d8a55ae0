package app.picker

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateInterpolator
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import logging.AppLog
import com.lanmenix.wellbeing.features.preference.PickerPreference

/**
 * Expand/collapse animation for picker views.
 * The expanded state is stored in the view's tag.
 */
fun View.isExpanded(): Boolean = readExpandedTag()

/**
 * fullHeight is truncated when applied, so 120.7f ends as a height of 120.
 */
fun View.setExpanded(expand: Boolean, fullHeight: Float) {
    toggleExpand(this, expand, fullHeight)
}

/**
 * Reads the expanded state stored in the view's tag; no tag means collapsed.
 */
private fun View.readExpandedTag(): Boolean = when (getTag()) {
    // Any non-null tag must be a Boolean, otherwise the cast below throws.
    null -> false
    else -> getTag() as Boolean
}

/**
 * Collapse every picker in the preference tree except this one.
 *
 * @param root root group
 */
fun Preference.collapseOtherPickers(root: PreferenceGroup?) {
    // A null root returns without touching any picker.
    root?:run{return}
    for (i in 0 until root.preferenceCount) {
        val pref = root.getPreference(i)

        // collapse other pickers
        if (pref is PickerPreference && pref != this) {
            pref.hidePicker()
        }

        // search deeper since pickers can be nested in groups
        if (pref is PreferenceGroup) {
            // The receiver stays this picker during recursion, so it is excluded at every depth.
            collapseOtherPickers(pref)
        }
    }
}

private fun toggleExpand(
    view: View,
    expand: Boolean,
    fullHeight: Float
) {
    // start expand animation
    val from: Float
    val to: Float

    // Expanding animates 0 to fullHeight, collapsing the reverse; with 300f, 0f→300f or 300f→0f.
    if (expand) {
        from = 0f
        to = fullHeight
    } else {
        from = fullHeight
        to = 0f
    }

    AppLog.log.write("PickerPreference", "toggleExpand set $from to $to $expand")

    // do the animation
    val animator = ValueAnimator.ofFloat(from, to)

    // Starts after 50 ms and runs 150 ms, so the change completes about 200 ms after the call.
    animator.duration = 150L
    animator.startDelay = 50L
    animator.interpolator = AccelerateInterpolator()

    animator.addUpdateListener {
        onExpandAnimationUpdate(
            animator, view, to, expand, it
        )
    }
    animator.start()
}

private fun onExpandAnimationUpdate(
    animator: ValueAnimator,
    view: View,
    finalTo: Float,
    expand: Boolean,
    animation: ValueAnimator
) {
    // Frames without an animated value leave the height unchanged.
    val anim = animator.getAnimatedValue() ?: return
    val animatedValue = anim as Float

    // set new height with the new animation value
    view.layoutParams.height = animatedValue.toInt()

    AppLog.log.write(
        "PickerPreference",
        "toggleExpand ${animatedValue} to $finalTo ${animatedValue == finalTo}"
    )

    // set new expand state when the animation finished
    if (animatedValue == finalTo) {
        view.setTag(expand)
    }

    // Assigning layoutParams.height alone does not trigger a new layout pass.
    view.requestLayout()
}
