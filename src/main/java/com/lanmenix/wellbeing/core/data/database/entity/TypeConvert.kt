package com.lanmenix.wellbeing.core.data.database.entity

import java.util.Date

/**
 * Room column conversions: repeat days are stored as their digits joined by commas ("1,2,3"),
 * dates as epoch milliseconds.
 */
class TypeConvert {
    fun repeatToString(repeat: IntArray?): String? = repeat?.joinToString(",")

    fun stringToRepeat(value: String?): IntArray {
        if (value.isNullOrEmpty()) return IntArray(0)
        return value.split(",").map { it.trim().toInt() }.toIntArray()
    }

    fun dateToLong(date: Date?): Long? = date?.time

    fun longToDate(value: Long?): Date? = value?.let { Date(it) }
}
