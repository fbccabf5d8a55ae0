package com.lanmenix.wellbeing.core.data.database.entity

import android.database.AbstractCursor

/**
 * The provider's cursor: in-process callers take the alarms whole from [datas]; other readers get
 * one row per alarm with its id, start, end and name.
 */
class AlarmCursor(val datas: Array<Alarm>?) : AbstractCursor() {
    private fun value(column: Int): Any? {
        val alarm = datas!![position]
        return when (column) {
            0 -> alarm.id
            1 -> alarm.start
            2 -> alarm.end
            else -> alarm.alarmName
        }
    }

    override fun getCount(): Int = datas?.size ?: 0

    override fun getColumnNames(): Array<String> = arrayOf("id", "start", "end", "alarm_name")

    override fun getString(column: Int): String? = value(column)?.toString()

    override fun getShort(column: Int): Short = getLong(column).toShort()

    override fun getInt(column: Int): Int = getLong(column).toInt()

    override fun getLong(column: Int): Long = (value(column) as? Long) ?: 0L

    override fun getFloat(column: Int): Float = getLong(column).toFloat()

    override fun getDouble(column: Int): Double = getLong(column).toDouble()

    override fun isNull(column: Int): Boolean = value(column) == null
}
