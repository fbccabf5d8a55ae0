/*
 * Callback interface through which a single Alarm is passed to an implementer.
 */
package app.picker

import com.lanmenix.wellbeing.core.data.database.entity.Alarm

interface AlarmListener {
    fun onAlarm(alarm: Alarm)
}
