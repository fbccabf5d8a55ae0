/*
 * Wraps a Calendar and copies its epoch millis and time fields once at construction. It compares
 * points in time by epoch millis and tests whether a time falls in a range, either exactly or by
 * clock time alone. The copied fields do not follow later changes to the Calendar, while equals
 * and hashCode go by the Calendar itself. compareTo and compareToCalendar both reduce to the sign
 * of remainingMillisFrom.
 */
package calendar

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.sign
import logging.AppLog

/**
 * This class contains a calendar object to retrieve necessary information & compare between time.
 * @see [Calendar]
 */
class CalendarTime(val calendar: Calendar = Calendar.getInstance()) : Comparable<Any> {

    val millis = calendar.timeInMillis

    val date = Date(calendar.timeInMillis)

    //12-hour
    val hourOfHalfDay = calendar.get(Calendar.HOUR)

    //24-hour
    val hour = calendar.get(Calendar.HOUR_OF_DAY)

    val minute = calendar.get(Calendar.MINUTE)

    val second = calendar.get(Calendar.SECOND)

    val millisecond = calendar.get(Calendar.MILLISECOND)

    val dayOfYear = calendar.get(Calendar.DAY_OF_YEAR)

    val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)

    /**
     * Calendar's constants run from 1 for Sunday to 7 for Saturday.
     */
    val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)

    constructor(millis: Long) : this(Calendar.getInstance().apply {
        timeInMillis = millis
    })

    private fun remainingMillis(time: Long) = millis - time

    fun isBetween(start: CalendarTime, end: CalendarTime): Boolean {
        val now = millis
        // Both ends are inclusive.
        return (now in start.millis..end.millis)
    }

    fun isBetweenIgnoringDate(start: CalendarTime, end: CalendarTime): Boolean {
        // A reversed range is rejected before any clock-time check.
        if (end.millis < start.millis) {
            throw IllegalArgumentException("end time is less than start")
        } else if (isBetween(start, end)) {
            return true
        } else {
            var eHour: Int = end.hour
            var tHour : Int = hour
            // A range spanning two weekdays wraps past midnight
            if (start.dayOfWeek != end.dayOfWeek) {
                eHour += 24
                if (tHour < start.hour) {
                    // An early-morning time counts as the next day for this check only. For
                    // example, with start Monday 22:30, end Tuesday 06:00 and a time of 05:45,
                    // tHour is 29 and eHour is 30, so the time counts as inside.
                    tHour += 24
                }
            }

            AppLog.info("RCalendar", "betweenIgnoreDate time: $tHour,${start.hour},$eHour,${minute},${start.minute},${end.minute}")
            // Same-hour range: with start 10:15 and end 10:45, a time of 10:30 on any day passes,
            // since 30 lies in 15 until 45.
            if (tHour == start.hour && tHour == eHour) {
                if (minute in start.minute until end.minute) {
                    return true
                }
            }

            // The start minute is inclusive and the end minute exclusive. For example, with start
            // 09:20 and end 17:10 on the same weekday, a time of 17:05 on another day gives tHour
            // 17, equal to eHour. The else branch then returns true because 5 is below 10, while
            // 17:10 returns false.
            return when {
                tHour < start.hour || start.hour == eHour -> {
                    false
                }
                tHour < eHour -> {
                    tHour > start.hour || minute >= start.minute
                }
                else -> {
                    tHour == eHour && minute < end.minute
                }
            }
        }
    }

    /**
     * Compares only the millisecond-of-second fields, so the result lies in -999..999 and ignores
     * whole seconds.
     */
    fun diffMilliseconds(time: CalendarTime): Int {
        return millisecond - time.millisecond
    }

    fun compareToCalendar(c: Calendar): Int {
        val cTime = CalendarTime(c)
        return remainingMillisFrom(cTime.millis).sign
    }

    /**
     * A Calendar, CalendarTime or Long is compared by full epoch millis. Any other type compares
     * as equal.
     */
    override fun compareTo(other: Any) : Int {
        return when (other) {
            is Calendar -> compareToCalendar(other)
            is CalendarTime -> remainingMillisFrom(other.millis).sign
            is Long -> remainingMillisFrom(other).sign
            else -> 0
        }
    }

    /**
     * Positive when this time is later than the given epoch millis.
     */
    fun remainingMillisFrom(time: Long) : Long {
        return remainingMillis(time)
    }

    fun formatDateTime(): String {
        // SimpleDateFormat uses the default time zone, not the Calendar's own zone.
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
        return sdf.format(calendar.time)
    }

    fun formatTime(): String {
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        return sdf.format(calendar.time)
    }

    override fun toString(): String {
        return Date(millis).formatDateTime()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CalendarTime) return false

        if (calendar != other.calendar) return false

        return true
    }

    override fun hashCode(): Int {
        return calendar.hashCode()
    }
}
