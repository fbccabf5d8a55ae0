/*
 * Shows a scheduled task's time range and date in a preference row that uses the
 * task_time_preference layout. setTime and setDate store their values in fields and also write to
 * the row's TextViews once those exist. onBindViewHolder looks the views up again and replays the
 * stored values through updateViews, so values set before the row is shown still appear once it is
 * bound.
 */
package com.lanmenix.wellbeing.features.preference

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import app.color.ColorUtils
import com.garberex.appcompat.preference.COUIPreference
import com.lanmenix.wellbeing.R
import logging.AppLog
import app.wellbeing.util.AlarmUtils
import java.util.Date

class TaskTimePreference : COUIPreference {
    /**
     * Start of the range in epoch milliseconds; 0 means not set, and updateViews writes nothing
     * until it is positive.
     */
    private var timeMillis = 0L
    /**
     * Passed to AlarmUtils.indexToMillis to get the length of the range; 0 or below leaves the
     * views untouched.
     */
    private var lockIndex = 0
    private var dateText: String? = null
    /**
     * Null until the first bind, so setters called before binding only store their values.
     */
    private var timeRangeView: TextView? = null
    private var dateView: TextView? = null

    constructor(context: Context?) : super(context) {
        setLayoutResource(R.layout.task_time_preference)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        setLayoutResource(R.layout.task_time_preference)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        setLayoutResource(R.layout.task_time_preference)
    }

    fun setTime(timeMillis: Long, lockIndex: Int) {
        this.timeMillis = timeMillis
        this.lockIndex = lockIndex
        AppLog.log.d("TaskTimePreference", "onTimeChanged$timeMillis, $lockIndex")
        updateViews()
    }

    fun setDate(date: String) {
        dateText = date
        dateView?.text = date
        AppLog.log.d("TaskTimePreference", "onDateChanged$date")
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        // A null holder leaves the cached views as they were.
        if (holder == null) return
        timeRangeView = holder.findViewById(R.id.timeRange) as TextView
        dateView = holder.findViewById(R.id.date) as TextView
        updateViews()
        AppLog.log.d("TaskTimePreference", "onBindViewHolder$timeMillis, $lockIndex")
    }

    private fun updateViews() {
        // Both values must be positive, otherwise the views keep their previous text. For example,
        // start T with a lockIndex that maps to one hour shows the range from T to T plus one
        // hour.
        if (timeMillis > 0 && lockIndex > 0) {
            timeRangeView?.let {
                it.text = AlarmUtils.formatTimeRange(
                    Date(timeMillis),
                    Date(timeMillis + AlarmUtils.indexToMillis(lockIndex))
                )
            }
            dateView?.let {
                it.text = dateText
            }
            dateView?.let {
                // The date colour is set only on this path, not in setDate, so it takes effect
                // once a valid time is present.
                val color = ColorUtils.resolveColor(context, R.attr.couiColorPrimary)
                it.setTextColor(color)
            }
        }
    }
}
