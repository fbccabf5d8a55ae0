/*
 * A picker preference whose value is a 1-based index into the lock_hours_new string array. The
 * number picker shows that array, and each change is reported to the change listener, stored in
 * currentValue and pushed to the summary. The summary is always built by formatValue from
 * currentValue and one of two period strings, chosen by whether the index is at most 2. Building
 * it also updates the period label and the picker value as a side effect.
 */
package com.lanmenix.wellbeing.features.preference

import logging.AppLog
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.picker.COUINumberPicker
import com.lanmenix.wellbeing.R

class SinglePickerPreference : PickerPreference {

    private var picker: COUINumberPicker? = null
    private var summaryView: TextView? = null
    /**
     * Null until setDefaultValue or a picker change; while null the summary is empty and its view
     * is hidden.
     */
    private var currentValue: Int? = null
    private var valueView: TextView? = null
    private val hourOptions: Array<String>

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        hourOptions = context.resources.getStringArray(R.array.lock_hours_new)
        setLayoutResource(R.layout.realme_pref_single_picker)
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.RealmeTipSwitchPreferenceStyle,
            defStyleAttr,
            0
        )
        typedArray.recycle()
    }

    override fun getPickerViewId(): Int {
        return R.id.picker_layout
    }

    /**
     * The summary is always computed from currentValue, never taken from stored text.
     */
    override fun getSummary(): CharSequence? {
        return formatValue()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        AppLog.d("RealmeTimePickerPreference", "onBindViewHolder $holder")
        updateSummaryView(holder)
        bindPicker(holder)
        super.onBindViewHolder(holder)
    }

    /**
     * With a null holder this reuses the summary view from the last bind, so callers pass null
     * just to refresh the text; before any bind it does nothing.
     */
    private fun updateSummaryView(holder: PreferenceViewHolder?) {
        holder?.apply {
            summaryView = findViewById(android.R.id.summary) as TextView
        }
        summaryView?.apply {
            if (!TextUtils.isEmpty(summary)) {
                text = summary
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * Only Int values are accepted and anything else throws; the value also becomes currentValue
     * so the summary shows it.
     */
    override fun setDefaultValue(defaultValue: Any?) {
        if (defaultValue is Int) {
            AppLog.d(
                "RealmeTimePickerPreference",
                "setDefaultValue defaultValue :$defaultValue"
            )
            super.setDefaultValue(defaultValue)
            this.currentValue = defaultValue
            updateSummaryView(null)
        } else {
            throw Exception("value $defaultValue is not supported ")
        }
    }


    private fun bindPicker(holder: PreferenceViewHolder?) {
        if (holder == null) return
        // Looked up on each bind, as the row may be another one than at the last bind.
        picker = holder.findViewById(R.id.date_picker) as COUINumberPicker?
        valueView = holder.findViewById(R.id.title) as TextView
        picker?.let { numberPicker ->
            numberPicker.minValue = 1
            // The range 1..size matches hourOptions, so picker value n displays hourOptions[n -
            // 1].
            numberPicker.maxValue = hourOptions.size
            numberPicker.displayedValues = hourOptions
            currentValue?.let {
                numberPicker.value = it
            }
            currentValue?.let {
                valueView?.text =
                    if (it <= 2) numberPicker.context.getString(R.string.advanced_settings_bt_period_pm_text) else numberPicker.context.getString(
                        R.string.advanced_settings_bt_period_am_text
                    )
            }
            // The return value of onPreferenceChange is not checked: the new value is stored and
            // shown even if the listener refuses it.
            numberPicker.setOnValueChangedListener { picker, oldVal, newVal ->
                val stringId =
                    if (newVal <= 2) R.string.advanced_settings_bt_period_pm_text else R.string.advanced_settings_bt_period_am_text
                valueView?.text = numberPicker.context.getString(stringId)
                onPreferenceChangeListener?.onPreferenceChange(this, newVal)
                currentValue = newVal
                updateSummaryView(null)
            }
        }
    }

    private fun formatValue(): String {
        var result = ""
        currentValue?.let { hour ->
            AppLog.d("RealmeTimePickerPreference", "setDefaultValue current:$currentValue, $hour, $hourOptions")
            // Example: with currentValue 3 the text is hourOptions[2] plus the string for indexes
            // above 2; an out-of-range value such as 0 shows the raw number with the string for
            // indexes up to 2.
            result = if (hour > 0 && hour <= hourOptions.size) {
                val stringId =
                    if (hour > 2) R.string.advanced_settings_bt_period_am_text else R.string.advanced_settings_bt_period_pm_text
                valueView?.text = context.getString(stringId)
                val realHour = hourOptions[hour - 1]
                // Keeps the picker on the same index as the summary whenever the summary is built.
                picker?.value = hour
                "$realHour ${valueView?.text}"
            } else {
                valueView?.text = context.getString(R.string.advanced_settings_bt_period_pm_text)
                "$hour ${valueView?.text}"
            }
        }
        return result
    }
}
