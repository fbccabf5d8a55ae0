/*
 * Converts alarm durations between milliseconds and an option index, formats a start–end time
 * pair, and answers day and holiday questions. timeToIndex and indexToMillis are inverses over the
 * 15/30/60/120 minute list, and formatTimeRange uses isSameDay, which uses isSameDate, to pick its
 * text.
 */
package app.wellbeing.util

import com.garberex.appcompat.preference.COUIPreference
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.application.WellBeingApplication
import com.lanmenix.wellbeing.core.data.database.entity.Holiday
import logging.AppLog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AlarmUtils {

    companion object {

        /**
         * E.g. 1,800,000 ms is 30 minutes, at position 1, giving 2. A minute count not in the list
         * gives 0, and anything over 120 minutes gives whole hours, so 180 minutes gives 3.
         */
        fun timeToIndex(millis: Long): Int {
            val minute = (millis / (1000 * 60))
            AppLog.i("AlarmUtils", "getIndexByTime $millis, $minute")
            val list = arrayOf(15, 30, 60, 120)

            return if (minute > list[3]) {
                (minute / 60).toInt()
            } else {
                list.indexOf(minute.toInt()) + 1
            }
        }

        /**
         * For example, 2 gives 30 × 60,000 = 1,800,000 ms, while indexes above 4 are hours, so 6
         * gives 21,600,000 ms.
         */
        fun indexToMillis(index: Int): Long {
            if (index <= 0) {
                return 0
            } else {
                val list = arrayOf(15, 30, 60, 120)
                AppLog.i("AlarmUtils", "getLockTime $index")
                return if (index > list.size) {
                    index.toLong() * 60 * 60 * 1000
                } else {
                    list[index - 1].toLong() * 60 * 1000
                }
            }
        }

        /**
         * The 12-hour pattern puts the AM/PM marker first. The cross-day text is chosen when the
         * two dates fall on different calendar days.
         */
        fun formatTimeRange(start: Date, end: Date): String {
            val app = WellBeingApplication.instance
            val isDifferentDay = !isSameDay(start, end)
            var pattern = "aa hh:mm"
            if (android.text.format.DateFormat.is24HourFormat(app)) {
                pattern = "HH:mm"
            }
            val sdf = SimpleDateFormat(pattern, Locale.getDefault())
            sdf.timeZone = Calendar.getInstance(Locale.getDefault()).timeZone
            return if (isDifferentDay) {
                app.getString(R.string.time_range_cross_day, sdf.format(start), sdf.format(end))
            } else {
                app.getString(R.string.time_range_in_current_day, sdf.format(start), sdf.format(end))
            }
        }

        /**
         * The result rests on how Holiday instances compare within the holidays collection.
         */
        fun isHoliday(time: Long): Boolean {
            val date = Date(time)
            AppLog.e("AlarmUtils", "isHoliday: $date")
            return WellBeingApplication.instance.holidays.contains(Holiday(date))
        }

        /**
         * Any exception counts as different days.
         */
        fun isSameDay(startTime: Date, endTime: Date): Boolean {
            return try {
                val startCal = Calendar.getInstance()
                val endCal = Calendar.getInstance()
                startCal.time = startTime
                endCal.time = endTime
                isSameDate(startCal, endCal)
            } catch (e: Exception) {
                AppLog.e("AlarmUtils", "isSameData = ${e.message}")
                false
            }
        }

        /**
         * All three fields must match, so 31 December and 1 January differ although they are one
         * day apart.
         */
        fun isSameDate(cal1: Calendar, cal2: Calendar): Boolean {
            val sameEra = cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
            val sameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
            val sameDayOfYear = cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
            return sameEra && sameYear && sameDayOfYear
        }

        fun setTimeRangeText(start: Date, end: Date, preference: COUIPreference) {
            preference.setTitle(formatTimeRange(start, end))
        }
    }
}
