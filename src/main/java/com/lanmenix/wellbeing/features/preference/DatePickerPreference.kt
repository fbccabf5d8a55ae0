/*
 * A preference row of seven day toggles that keeps a list of selected day numbers and reports it
 * to a listener on every tap. onBindViewHolder collects the views in layout order. initDayViews
 * then labels each view from a string array, stores its day number in the tag and restores
 * selection styling. A tap flips one view, updates the list and style, and keeps 0 in the list
 * whenever nothing else is selected. setSelectedDays replaces the list and, once bound, marks the
 * matching views.
 */
package com.lanmenix.wellbeing.features.preference

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import logging.AppLog
import com.garberex.appcompat.preference.COUIPreference
import com.lanmenix.wellbeing.R

class DatePickerPreference : COUIPreference {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr)

    private var dayViews: Array<TextView>? = null
    /**
     * Holds day numbers as stored in the view tags, plus the 0 placeholder. setSelectedDays swaps
     * in the caller's own list instance, so later taps change that list too.
     */
    private var selectedDays = mutableListOf<Int>()
    private var listener: OnSelectionListener? = null

    init {
        layoutResource = R.layout.preference_date_picker
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        if (holder == null) return
        // Each cast throws if the layout lacks the id or it is not a TextView; the seven views
        // must follow this order for the tag scheme below.
        dayViews = arrayOf(
            holder.findViewById(R.id.sun) as TextView,
            holder.findViewById(R.id.mon) as TextView,
            holder.findViewById(R.id.tue) as TextView,
            holder.findViewById(R.id.wed) as TextView,
            holder.findViewById(R.id.thu) as TextView,
            holder.findViewById(R.id.fri) as TextView,
            holder.findViewById(R.id.sat) as TextView,
        )
        initDayViews()
    }

    private fun initDayViews() {
        AppLog.d("DatePicker", "initItems: $selectedDays")
        val daysOfWeek = context.resources.getStringArray(R.array.days_of_week)
        val last = daysOfWeek.size
        // The string array may have at most seven entries, one per day view, or indexing dayViews
        // fails.
        for (i in daysOfWeek.indices) {
            val dayName: String
            val dayOfWeek: Int
            // The first view shows the last day of the array and is tagged with the array size
            if (i == 0) {
                dayName = daysOfWeek[last - 1]
                dayOfWeek = last
            } else {
                dayName = daysOfWeek[i - 1]
                dayOfWeek = i
            }
            dayViews!![i].text = dayName
            dayViews!![i].tag = dayOfWeek
            // Only selected days are styled here; other views keep the look the layout gives them.
            if (selectedDays.contains(dayOfWeek)) {
                AppLog.d("DatePicker", "setBackground: $dayOfWeek, index $i")
                dayViews!![i].isSelected = true
                updateDayStyle(
                    dayViews!![i],
                    true
                )
            }
            dayViews!![i].setOnClickListener { view: View ->
                onDayClicked(
                    this@DatePickerPreference,
                    view
                )
            }
        }
    }

    /**
     * Example: list [0], tap tag 2 gives [0,2], and size above 1 with 0 present removes 0, leaving
     * [2]. Tapping tag 2 again empties the list, so 0 is added back, giving [0]. The listener
     * receives the live list, not a copy.
     */
    private fun onDayClicked(datePickerPreference: DatePickerPreference, view: View) {
        val isSelected = !view.isSelected
        view.isSelected = isSelected
        if (isSelected) {
            datePickerPreference.selectedDays.add(view.tag as Int)
        } else {
            datePickerPreference.selectedDays.remove(view.tag as Int)
        }
        updateDayStyle(view as TextView, isSelected)
        // 0 stands for "no day selected" and is dropped once a real day is chosen
        if (datePickerPreference.selectedDays.isEmpty()) {
            datePickerPreference.selectedDays.add(0)
        } else if (datePickerPreference.selectedDays.size > 1 && datePickerPreference.selectedDays.contains(
                0
            )
        ) {
            datePickerPreference.selectedDays.remove(0)
        }
        datePickerPreference.listener?.onSelectionChanged(datePickerPreference.selectedDays)
        AppLog.d("DatePicker", "clicked: ${datePickerPreference.selectedDays}")
    }

    private fun updateDayStyle(dayView: TextView, isSelected: Boolean) {
        // A Context lookup on each call; the selected and unselected drawables and colours must
        // both exist as resources.
        dayView.background = if (isSelected) {
            context.getDrawable(R.drawable.day_selector)
        } else {
            context.getDrawable(R.drawable.circle_gray_background)
        }
        dayView.setTextColor(context.getColor(if (isSelected) R.color.white else R.color.timeTextColor))
    }

    /**
     * Only turns views on: a view whose tag is not in the new list keeps its old selected state.
     * Before binding dayViews is null, and initDayViews applies the list later.
     */
    fun setSelectedDays(selectedDays: MutableList<Int>) {
        AppLog.d("DatePicker", "setDefaultValues: $selectedDays, $dayViews")
        this.selectedDays = selectedDays
        dayViews?.let {
            val selectedViews = dayViews!!.filter {
                val viewTag = it.tag as Int
                getSelectedDays().contains(viewTag)
            }
            for (selectedView in selectedViews) {
                selectedView.isSelected = true
                updateDayStyle(selectedView, true)
            }
        }
    }

    /**
     * Returns the internal list itself, so a caller holding it sees later taps.
     */
    fun getSelectedDays(): List<Int> {
        return selectedDays
    }

    fun setSelectionListener(listener: OnSelectionListener) {
        this.listener = listener
    }

    interface OnSelectionListener {
        fun onSelectionChanged(value: Any?)
    }
}
