/*
 * Wraps a content resolver so alarms can be added, updated, cancelled, checked for conflicts and
 * read back through the provider URIs held by DataProvider. Writes pass either the whole Alarm as
 * a Parcelable or an array of ids in a Bundle, always under one shared key. The provider answers
 * through a URI query parameter, a row count or cursor columns. The read methods do not walk
 * cursor rows; they take the Alarm array held by an AlarmCursor that the resolver returns wrapped
 * in a CrossProcessCursorWrapper. Each query closes its cursor in a finally block and turns any
 * exception into null or false.
 */
package app.alarm

import android.content.Context
import android.database.CrossProcessCursorWrapper
import android.database.Cursor
import android.os.Bundle
import android.text.TextUtils
import logging.AppLog
import com.lanmenix.wellbeing.core.data.DataProvider
import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import com.lanmenix.wellbeing.core.data.database.entity.AlarmCursor

class AlarmAdapter(private val context: Context) {
    fun addAlarm(newAlarm: Alarm): Long {
        AppLog.info("WellBeingAlarmAdapter", "add alarm return: $newAlarm")
        val args = Bundle()
        args.putParcelable("_ALARM_BEAN_ARGS_", newAlarm)
        AppLog.info("WellBeingAlarmAdapter", "add args return: $args")
        // The provider's answer comes back in the RESULT query parameter of the returned URI. For
        // example, RESULT=42 gives 42, a non-numeric value gives 0, and a null URI or a missing
        // parameter falls through to -1.
        val resultUri = context.contentResolver.insert(DataProvider.addTaskUri, null, args)
        var resultId: Long? = null
        if (resultUri != null) {
            AppLog.info("WellBeingAlarmAdapter", "add return: $resultUri")
            val resultParam = resultUri.getQueryParameter("RESULT")
            if (resultParam != null) {
                AppLog.info("WellBeingAlarmAdapter", "add uri QueryParameter: $resultParam")
                resultId =
                    if (TextUtils.isDigitsOnly(resultParam)) java.lang.Long.parseLong(resultParam) else 0
            }
        }
        return resultId ?: -1
    }

    fun updateAlarm(alarm: Alarm): Int {
        val args = Bundle()
        args.putParcelable("_ALARM_BEAN_ARGS_", alarm)
        AppLog.info("WellBeingAlarmAdapter", "update task alarm:$alarm")
        // The provider's update count is returned unchanged.
        val result = context.contentResolver
                .update(DataProvider.updateTaskUri, null, args)
        AppLog.info("WellBeingAlarmAdapter", "update task return:$result")
        return result
    }

    /**
     * A call with no ids still sends an empty id array to the provider. The delete count is only
     * logged, so callers get no sign of how many alarms were removed.
     */
    fun cancelAlarms(vararg alarmIds: Long) {
        val args = Bundle()
        args.putLongArray("_ALARM_BEAN_ARGS_", alarmIds)
        val result = context.contentResolver.delete(DataProvider.deleteTaskUri, args)
        AppLog.info("WellBeingAlarmAdapter", "cancel task return:$result")
    }

    fun queryCurrentAlarm(): Array<Alarm>? {
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                    DataProvider.queryCurrentAlarmUri,
                    null,
                    null,
                    null,
                    null
            )
            AppLog.info("WellBeingAlarmAdapter", "queryCurrentAlarm return $cursor")
            // The Alarm array is taken straight from the wrapped AlarmCursor before the finally
            // block closes the cursor. Any other cursor type, or a null cursor, gives null.
            return if (cursor is CrossProcessCursorWrapper
                    && cursor.wrappedCursor is AlarmCursor) {
                (cursor.wrappedCursor as AlarmCursor).datas
            } else {
                null
            }
        } catch (e: Exception) {
            AppLog.error("WellBeingAlarmAdapter", "checkIfNoConflict query exception")
            return null
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
    }

    fun hasNoConflict(newAlarm: Alarm): Boolean {
        val args = Bundle()
        args.putParcelable("_ALARM_BEAN_ARGS_", newAlarm)
        var ret = false
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                    DataProvider.checkConflictUri,
                    null,
                    args,
                    null
            )
            AppLog.info("WellBeingAlarmAdapter", "CHECK_CONFLICT return $cursor")
            // Every row is read, and the last row that has a RESULT column decides the answer.
            // Only a case-insensitive "true" counts, so no cursor, no rows or no such column
            // leaves the result false.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val index = cursor.getColumnIndex("RESULT")
                    if (index >= 0) {
                        ret = java.lang.Boolean.parseBoolean(cursor.getString(index))
                    }
                } while (cursor.moveToNext())
            }
            return ret
        } catch (e: Exception) {
            AppLog.error("WellBeingAlarmAdapter", "checkIfNoConflict query exception")
            // A failed query returns false, the same answer as a found conflict.
            return false
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
    }

    fun queryAlarmById(alarmID: Long): Alarm? {
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                    DataProvider.queryAlarmByIdUri,
                    null,
                    null,
                    arrayOf(java.lang.Long.toString(alarmID)),
                    null
            )
            AppLog.info("WellBeingAlarmAdapter", "QUERY_ALARM_BY_ID return $cursor")
            if (cursor !is CrossProcessCursorWrapper || cursor.wrappedCursor !is AlarmCursor) {
                return null
            }
            val datas = (cursor.wrappedCursor as AlarmCursor).datas
            // Only the first alarm is returned; an empty array throws inside the try and so also
            // ends as null.
            return if (datas != null) datas[0] else null
        } catch (e: Exception) {
            AppLog.error("WellBeingAlarmAdapter", "checkIfNoConflict query exception")
            return null
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
    }

    fun queryAllAlarms(): Array<Alarm>? {
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                    DataProvider.queryAllAlarmUri,
                    null,
                    null,
                    null,
                    " sort_flag"
            )
            AppLog.info("WellBeingAlarmAdapter", "QUERY_ALL_ALARM return $cursor")
            if (cursor != null) {
                AppLog.info("WellBeingAlarmAdapter", "QUERY_ALL_ALARM return " + cursor.count)
            }
            return if (cursor is CrossProcessCursorWrapper && cursor.wrappedCursor is AlarmCursor) {
                (cursor.wrappedCursor as AlarmCursor).datas
            } else {
                null
            }
        } catch (e: Exception) {
            AppLog.error("WellBeingAlarmAdapter", "checkIfNoConflict query exception")
            return null
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
    }
}
