/*
 * Backs up every stored alarm as Gson JSON, one object per line ending in END_OF_LINE, and
 * restores a single alarm from one such JSON string. Restore picks a path by sortFlag: for 0 or 1
 * it skips the alarm if any stored alarm already has flag 0 or 1, and otherwise it asks the data
 * provider through checkIfNoConflict before scheduling. Restored alarms are added through
 * AlarmSchedulerImpl.
 */
package com.lanmenix.wellbeing.br

import logging.AppLog
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import app.alarm.AlarmSchedulerImpl
import app.data.repo.AlarmRepository
import kotlinx.coroutines.runBlocking
import com.google.gson.Gson
import com.lanmenix.wellbeing.core.data.DataProvider
import com.lanmenix.wellbeing.core.data.database.entity.Alarm

const val END_OF_LINE = "\r\n"

var TAG: String = "WellBeginAlarmUtils"

/**
 * Returns false for a null context, a null cursor, an empty cursor, a missing RESULT column or any
 * exception, so a failed check counts as a conflict.
 */
fun checkIfNoConflict(context: Context?, newAlarm: Alarm): Boolean {
    var cursor: Cursor? = null
    var result = false
    val extras = Bundle()
    extras.putParcelable("_ALARM_BEAN_ARGS_", newAlarm)
    try {
        cursor = context?.contentResolver
            ?.query(DataProvider.checkConflictUri, null, extras, null)

        AppLog.log.info(TAG, "CHECK_CONFLICT return $cursor")
        cursor?.let {
            if (it.moveToFirst()) {
                // Every row overwrites result, so the last row with a RESULT column decides the
                // outcome.
                do {
                    val columnIndex = it.getColumnIndex("RESULT")
                    if (columnIndex >= 0) {
                        result = it.getString(columnIndex).toBoolean()
                    }
                } while (it.moveToNext())
            }
        }
    } catch (e: Exception) {
        AppLog.log.error(TAG, "checkIfNoConflict query exception")
        result = false
    } finally {
        cursor?.close()
    }

    return result
}

fun getAlarmJson(): String {
    val builder = StringBuilder()
    val alarmRepository = AlarmRepository()
    val alarms: Array<Alarm> = alarmRepository.getAlarmsSync()
    val gson = Gson()
    for (bean in alarms) {
        // Each alarm takes exactly one line, so a restore caller can split the backup on
        // END_OF_LINE and pass each line to saveAlarm.
        val json = gson.toJson(bean) + END_OF_LINE
        builder.append(json)
    }
    AppLog.log.info(TAG, "backup json:$builder")
    return builder.toString()
}

fun saveAlarm(
    context: Context?,
    json: String
) {
    //  读取json

    AppLog.log.info(TAG, "restore json:$json")

    val gson = Gson()
    val alarm = gson.fromJson(json, Alarm::class.java)
    // Sets the id to zero, so the backed-up id is not reused.
    alarm.id = 0L
    AppLog.log.info(TAG, "restore json alarm:$alarm")
    context?.also {
        runBlocking {
            if (alarm.sortFlag == 0 || alarm.sortFlag == 1) {
                //  去数据库查是否已存在为夜间 或 月经 闹钟
                val alarmRepository = AlarmRepository()
                val list = alarmRepository.getAlarmsSync()
                var existFlag = false
                // Any one stored alarm with flag 0 or 1 blocks the restore, whichever of the two
                // flags it has.
                for (bean in list) {
                    if (bean.sortFlag == 0 || bean.sortFlag == 1) {
                        existFlag = true
                        break
                    }
                }

                if (!existFlag) {
                    AlarmSchedulerImpl.getInstance(it).addAlarm(alarm)
                } else {
                    AppLog.log.info(TAG, "saveAlarm has exist night or moon alarm")
                }
            } else {
                val noConflict = checkIfNoConflict(context, alarm)
                AppLog.log.info(TAG, "saveAlarm isConflict $noConflict")
                if (noConflict) {
                    // Limit the restored alarm to at most two hours
                    if (alarm.end - alarm.start > 7200000L) {
                        alarm.end = alarm.start + 7200000L
                    }
                    AlarmSchedulerImpl.getInstance(it).addAlarm(alarm)
                } else {
                    AppLog.log.info(TAG, "restore alarm is conflict")
                }
            }

        }
    }
}
