// Stand-in for the vendor UI library's time picker: hour and minute wheels (COUINumberPicker), an
// AM/PM wheel in 12-hour view and a ":" text between hour and minute. Like the framework TimePicker,
// the hour is 0-23 and the listener hears the user's changes.
package com.garberex.appcompat.picker

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import java.text.DateFormatSymbols

class COUITimeLimitPicker(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    fun interface OnTimeChangedListener {
        fun onTimeChanged(view: COUITimeLimitPicker, hourOfDay: Int, minute: Int)
    }

    private val amPmPicker = COUINumberPicker(context, null)
    private val hourPicker = COUINumberPicker(context, null)
    private val separator = TextView(context)
    private val minutePicker = COUINumberPicker(context, null)
    private var is24HourView = true
    private var listener: OnTimeChangedListener? = null

    var currentHour: Int = 0
        set(value) {
            field = value
            showTime()
        }

    var currentMinute: Int = 0
        set(value) {
            field = value
            showTime()
        }

    init {
        gravity = Gravity.CENTER
        separator.text = ":"
        amPmPicker.minValue = 0
        amPmPicker.maxValue = 1
        amPmPicker.displayedValues = DateFormatSymbols.getInstance().amPmStrings
        minutePicker.minValue = 0
        minutePicker.maxValue = 59
        minutePicker.setFormatter { "%02d".format(it) }
        addView(amPmPicker)
        addView(hourPicker)
        addView(separator)
        addView(minutePicker)
        setIs24HourView(true)
        val onWheelChanged = NumberPicker.OnValueChangeListener { _, _, _ ->
            val minute = minutePicker.value
            currentHour = if (is24HourView) hourPicker.value else hourPicker.value % 12 + 12 * amPmPicker.value
            currentMinute = minute
            listener?.onTimeChanged(this, currentHour, currentMinute)
        }
        amPmPicker.setOnValueChangedListener(onWheelChanged)
        hourPicker.setOnValueChangedListener(onWheelChanged)
        minutePicker.setOnValueChangedListener(onWheelChanged)
    }

    fun setIs24HourView(is24HourView: Boolean) {
        this.is24HourView = is24HourView
        amPmPicker.visibility = if (is24HourView) GONE else VISIBLE
        hourPicker.minValue = if (is24HourView) 0 else 1
        hourPicker.maxValue = if (is24HourView) 23 else 12
        showTime()
    }

    fun setTextVisibility(visible: Boolean) {
        separator.visibility = if (visible) VISIBLE else GONE
    }

    fun setOnTimeChangedListener(listener: OnTimeChangedListener?) {
        this.listener = listener
    }

    private fun showTime() {
        hourPicker.value = if (is24HourView) currentHour else (currentHour + 11) % 12 + 1
        amPmPicker.value = currentHour / 12
        minutePicker.value = currentMinute
    }
}
