/*
 * Converts repeat days between Monday-first 1–7 numbers and Calendar.DAY_OF_WEEK values, and
 * builds the repeat label shown for a task.
 */
package app.wellbeing.util

import android.content.Context
import com.lanmenix.wellbeing.R

/**
 * Repeat days: 1 (Monday) to 7 (Sunday); 0 marks a task without repeat days.
 */
object RepeatDays {
    /**
     * convert 1-7 (Monday first) to Calendar.DAY_OF_WEEK, a single holiday entry (0) is kept
     */
    fun toCalendarDays(value: IntArray): IntArray {

        // A single 0 is returned as the same array. Otherwise 1–6 become 2–7 and 7 becomes 1, so
        // [1, 7] gives [2, 1].
        if (value.size == 1 && value[0] == 0) {
            return value
        }
        return IntArray(value.size) {
            val day = value[it]
            if (day == 7) {
                1
            } else {
                day.plus(1)
            }
        }
    }

    /**
     * convert Calendar.DAY_OF_WEEK to 1-7 (Monday first), holiday stays 0
     */
    fun toWeekDays(value: IntArray) = IntArray(value.size) {
        // For example, [2, 1] gives [1, 7].
        when (val day = value[it]) {
            0 -> {
                0
            }
            1 -> {
                7
            }
            else -> {
                day.minus(1)
            }
        }
    }

    fun describeRepeat(context: Context, intArray: IntArray, holiday: Boolean): Pair<String, HashSet<String>>? {
        // Sorts the caller's array in place, so a 0 moves to the front and selects the first
        // predefined label.
        intArray.sort()
        val result = HashSet<String>()
        val resources = context.resources ?: return null
        val predefineRepeats = resources.getStringArray(R.array.alarm_repeat_strings)
        val weekDays = resources.getStringArray(R.array.days_of_week_short)
        var repeatText = predefineRepeats[0] ?: ""
        if (intArray.isNotEmpty() && intArray[0] != 0) {
            repeatText = ""
            for (repeatDay in intArray) {
                result.add(repeatDay.toString())
                // weekDays is indexed from 0, so each day must be 1–7. For example, [3, 1] gives
                // the names at 0 and 2, each followed by a space, and the set {"1", "3"}.
                repeatText = repeatText + weekDays[repeatDay - 1] + " "
            }
            if (intArray.size == 7) {
                repeatText = if (holiday) {
                    resources.getString(R.string.alarm_repeat_every_day)
                } else {
                    predefineRepeats[1] ?: repeatText
                }
            }
        }
        return Pair(repeatText, result)
    }
}
