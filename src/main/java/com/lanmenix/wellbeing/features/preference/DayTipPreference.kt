/*
 * A jump-style preference row showing a tip text and the current year and month. setTip keeps the
 * text as pending until the row is bound. onBindViewHolder then looks up both views, applies any
 * pending tip and writes the month. The month text is refreshed on every bind or through
 * updateCurrentMonth.
 */
package com.lanmenix.wellbeing.features.preference

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.preference.COUIJumpPreference
import com.lanmenix.wellbeing.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DayTipPreference : COUIJumpPreference {

    constructor(context: Context) : super(context) {
        layoutResource = R.layout.preference_day_tip
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        layoutResource = R.layout.preference_day_tip
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr) {
        layoutResource = R.layout.preference_day_tip
    }

    private var tipView: TextView? = null
    private var dateView: TextView? = null

    private var pendingTip: SpannableStringBuilder? = null

    init {
        layoutResource = R.layout.preference_day_tip
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        // The as TextView casts throw if holder is null or either view is missing, so both ids
        // must be in the layout.
        tipView = holder?.findViewById(R.id.tv_subtitle) as TextView
        pendingTip?.let { tipView?.text = it }

        dateView = holder?.findViewById(R.id.tv_usage_date) as TextView
        updateCurrentMonth()
    }

    /**
     * After binding the tip goes straight to the view and pendingTip is left unchanged; before
     * binding it waits for onBindViewHolder.
     */
    fun setTip(tipStr: String) {
        val tip = SpannableStringBuilder(tipStr)
        tipView?.let {
            it.text = tip
        } ?: run {
            pendingTip = tip
        }
    }

    /**
     * Formats the current time as a four-digit year, a dash and a two-digit month in the default
     * locale. It has no effect before the first bind, since dateView is still null.
     */
    fun updateCurrentMonth() {
        val dateFormat = SimpleDateFormat("yyyy-MM", Locale.getDefault())
        val currentDate = Date(System.currentTimeMillis())
        val dateStr = dateFormat.format(currentDate)
        dateView?.text = dateStr
    }

    override fun performClick() {
        super.performClick()
    }
}
