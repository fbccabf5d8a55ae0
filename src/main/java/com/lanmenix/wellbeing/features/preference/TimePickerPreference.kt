/*
 * Shows a chosen hour and minute as the preference summary and reveals an inline time picker when
 * the row is clicked. The picker comes from a ViewStub that is inflated on the first bind and then
 * kept in a field. The hour and minute fields feed both the picker and the summary. Picker changes
 * write the fields, pass an (hour, minute) pair to the change listener and refresh the summary.
 * setTime goes the other way, pushing a pair into the fields, the picker and the summary.
 */
package com.lanmenix.wellbeing.features.preference

import android.content.Context
import android.content.res.TypedArray
import android.text.TextUtils
import android.text.format.DateFormat.is24HourFormat
import android.util.AttributeSet
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewStub
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import app.color.ColorUtils
import com.garberex.appcompat.picker.COUITimeLimitPicker
import com.garberex.appcompat.preference.COUIPreference
import com.lanmenix.wellbeing.R

class TimePickerPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyle: Int = 0
) : COUIPreference(
    context,
    attrs,
    defStyleAttr, defStyle
) {
    private var pickerStub: ViewStub? = null

    private var timePicker: COUITimeLimitPicker? = null

    /**
     * An hour of -1 makes getSummary return the not-set text instead of a time.
     */
    private var hour = 0
    private var minute = 0

    private var summaryView: TextView? = null

    init {
        setLayoutResource(R.layout.alarm_picker_preference)
        val typedArray: TypedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.RealmeTipSwitchPreferenceStyle, defStyleAttr, 0
        )
        typedArray.recycle()
    }

    private fun syncPickerTime(timePicker: COUITimeLimitPicker?) {
        timePicker?.currentHour = (hour)
        timePicker?.currentMinute = (minute)
    }

    /**
     * Expects onBindViewHolder to have created the picker already; a null picker throws here.
     */
    private fun isPickerHidden(picker: COUITimeLimitPicker?): Boolean {
        return picker!!.visibility != VISIBLE
    }

    /**
     * Toggles the picker. Any state other than VISIBLE counts as hidden, so an INVISIBLE picker
     * also becomes VISIBLE.
     */
    override fun onClick() {
        if (isPickerHidden(timePicker)) {
            timePicker?.visibility = (VISIBLE)
        } else {
            timePicker?.visibility = (GONE)
        }
    }

    override fun getSummary(): CharSequence {
        if (hour == -1) {
            return context.getString(R.string.main_not_set)
        }
        // In 24-hour mode both parts are padded to two digits: hour 7, minute 5 gives "07 : 05".
        if (is24HourFormat(context)) {
            return "%02d".format(hour) + " : " + "%02d".format(minute)
        }
        val amPmText = context.resources.getStringArray(R.array.hour_format)
        // An hour from 0 to 11 picks index 0 and 12 to 23 picks index 1. For example, hour 13,
        // minute 5 gives the second entry followed by "01 : 05", and hour 0 gives "12 : 05".
        val ampm = amPmText[(hour / 12)]
        val displayHour = "%02d".format(if (hour % 12 == 0) 12 else hour % 12)
        val displayMinute = "%02d".format(minute)
        return "$ampm $displayHour : $displayMinute"
    }

    /**
     * With a holder, the summary view is looked up again and tinted. With null, as called from the
     * listener and setTime, the view cached at the last bind is reused. An empty summary hides the
     * view.
     */
    private fun updateSummary(holder: PreferenceViewHolder?) {
        if (holder != null) {
            summaryView = holder.findViewById(android.R.id.summary) as TextView
            summaryView?.setTextColor(ColorUtils.resolveColor(context, R.attr.couiColorPrimary))
        }
        if (summaryView != null) {
            if (!TextUtils.isEmpty(summary)) {
                summaryView?.text = summary
                summaryView?.visibility = (VISIBLE)
            } else {
                summaryView?.visibility = (GONE)
            }
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        updateSummary(holder)

        if (holder != null) {
            // The stub and the picker are looked up once per preference instance, and later binds
            // reuse them.
            if (pickerStub == null) {
                pickerStub = holder.findViewById(R.id.pickerStub) as ViewStub
            }
            if (timePicker == null) {
                // Inflating replaces the stub in the layout, so the picker is found through
                // inflatedId. Setting the stub's visibility after inflation applies to the
                // inflated picker, so it starts hidden.
                pickerStub?.inflate()
                pickerStub?.visibility = (GONE)
                timePicker = holder.findViewById(pickerStub!!.inflatedId) as COUITimeLimitPicker
                // Copies the stored hour and minute into the new picker, so a value from setTime
                // before the first bind is shown.
                syncPickerTime(timePicker)
            }
            if (timePicker != null) {
                // These run on every bind, so the picker's 12- or 24-hour mode follows the current
                // system setting.
                timePicker?.setIs24HourView(is24HourFormat(timePicker!!.context))
                timePicker?.setTextVisibility(false)
                timePicker?.setOnTimeChangedListener { _, hourOfDay, minute ->
                    this@TimePickerPreference.hour = hourOfDay
                    this@TimePickerPreference.minute = minute
                    // Fields are updated before the change listener gets the new (hour, minute)
                    // pair.
                    onPreferenceChangeListener?.onPreferenceChange(this@TimePickerPreference, Pair(hour, this@TimePickerPreference.minute))
                    updateSummary(null)
                }
            }
        }
        super.onBindViewHolder(holder)
    }

    /**
     * A null pair is ignored. Otherwise the fields, the picker if it exists, and the cached
     * summary view are all updated; the change listener is not called directly here.
     */
    fun setTime(time: Pair<Int, Int>?) {
        if (time != null) {
            hour = time.first
            minute = time.second
            timePicker?.currentHour = (time.first)
            timePicker?.currentMinute = (time.second)
            updateSummary(null)
        }
    }
}
