/*
 * Base row for a preference with an inline picker that opens and closes on click. A subclass names
 * the picker view through getPickerViewId. On a bind to a new row, the picker is measured once at
 * its natural height and collapsed to zero height. Each click passes that stored height to
 * setExpanded along with the inverted isExpanded state. hidePicker collapses the picker from code
 * and by default notifies a change so the row rebinds.
 */
package com.lanmenix.wellbeing.features.preference

import logging.AppLog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.preference.PreferenceViewHolder
import app.picker.isExpanded
import app.picker.setExpanded
import com.garberex.appcompat.preference.COUIPreference
import com.lanmenix.wellbeing.R

abstract class PickerPreference(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int,
) : COUIPreference(context, attrs, defStyleAttr, defStyleRes) {
    private var pickerView: View? = null
    /**
     * Natural picker height found by measurePicker; it stays 0 until a picker has been bound.
     */
    private var measuredHeight: Float = 0f


    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.RealmeTipSwitchPreferenceStyle,
            defStyleAttr, 0
        )
        typedArray.recycle()
    }

    /**
     * Measured UNSPECIFIED in both dimensions, so the stored height is the picker's
     * natural full height, which is reused as the expand target.
     */
    private fun measurePicker(view: View) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        measuredHeight = view.measuredHeight.toFloat()
        view.measure(View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST)
        AppLog.log("PickerPreference", "measuredHeight $measuredHeight")
        // Collapses without notifyChanged because this runs inside a bind, where a change notice
        // would trigger another rebind.
        hidePicker(false)
    }

    fun hidePicker(callChange: Boolean = true) {
        pickerView?.run {
            tag = false
            // Height 0 hides the picker while leaving it in the row; callChange false skips
            // notifyChanged for callers already inside a bind.
            layoutParams?.height = 0
            if (callChange) {
                notifyChanged()
            }
        }
    }

    abstract fun getPickerViewId(): Int

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        // Only a bind to another row looks up and measures its picker; a rebind of the same row
        // keeps the cached view and height.
        val rowPicker = holder?.findViewById(getPickerViewId())
        if (pickerView != rowPicker) {
            pickerView = rowPicker
            pickerView?.let {
                measurePicker(it)
            }
        }
    }

    override fun onClick() {
        super.onClick()
        pickerView?.run {
            // Inverts the current isExpanded state on each click and always passes the height
            // measured at bind.
            setExpanded(!isExpanded(), this@PickerPreference.measuredHeight)
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : this(context, attrs, defStyleAttr, 0)
}
