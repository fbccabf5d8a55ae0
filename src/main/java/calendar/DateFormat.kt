/*
 * Formats a Date as year/month/day with 24-hour time in the default locale.
 */
package calendar

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Date.formatDateTime(): String {
    val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
    return sdf.format(this)
}
