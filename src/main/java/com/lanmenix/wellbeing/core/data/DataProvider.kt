/*
 * Exposes alarm records to other processes through fixed content URIs, routing each query, insert,
 * update and delete call by exact URI match to a private handler. Handlers unpack an Alarm
 * parcelable, or an id array for deletion, from the call's Bundle under one shared key and pass it
 * to a lazily created AlarmRepository. Repository calls that run inside runBlocking hold the
 * binder thread until they finish. Results return as an AlarmCursor, a one-column MatrixCursor, a
 * URI carrying the result as a query parameter, or a 0/1 count. Memory-pressure, configuration and
 * shutdown callbacks flush AllowListProvider preferences.
 */
package com.lanmenix.wellbeing.core.data

import android.content.ContentProvider
import android.content.ContentValues
import android.content.res.Configuration
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.text.TextUtils

import logging.AppLog

import kotlinx.coroutines.runBlocking

import app.allowlist.AllowListProvider

import app.data.repo.AlarmRepository

import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import com.lanmenix.wellbeing.core.data.database.entity.AlarmCursor

class DataProvider : ContentProvider() {
    private val tag = "DataProvider"
    /**
     * Set once by getRepository on first use and reused by every later call; callers reach it only
     * through that method.
     */
    private var repository: AlarmRepository? = null

    companion object {
        val checkConflictUri: Uri = Uri.parse("content://com.lanmenix.wellbeing.data.provider/ALARM/CHECK_CONFLICT")
        val queryAlarmByIdUri: Uri = Uri.parse("content://com.lanmenix.wellbeing.data.provider/ALARM/QUERY_ALARM_BY_ID")
        val queryAllAlarmUri: Uri = Uri.parse("content://com.lanmenix.wellbeing.data.provider/ALARM/QUERY_ALL_ALARM")
        val queryCurrentAlarmUri: Uri = Uri.parse("content://com.lanmenix.wellbeing.data.provider/ALARM/QUERY_CURRENT_ALARM")

        val addTaskUri: Uri = Uri.parse("content://com.lanmenix.wellbeing.data.provider/ALARM/ADD_TASK")
        private val addTaskReturnUri: Uri = Uri.parse("content://com.lanmenix.wellbeing.data.provider/ALARM/ADD_TASK_RETURN")

        val updateTaskUri: Uri = Uri.parse("content://com.lanmenix.wellbeing.data.provider/ALARM/UPDATE_TASK")
        val deleteTaskUri: Uri = Uri.parse("content://com.lanmenix.wellbeing.data.provider/ALARM/DELETE_TASK")

        /**
         * One key serves every operation: it holds an Alarm parcelable for check, add and update,
         * but a long array of ids for delete.
         */
        const val ARGS_ALARM_BEAN = "_ALARM_BEAN_ARGS_"

        /**
         * Single column name for the one-row cursor built by checkConflict.
         */
        val resultColumns = arrayOf("RESULT")
    }

    override fun onCreate(): Boolean {
        AppLog.log(tag, "DataProvider onCreate dispatch END")
        return true
    }

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?,
    ): Cursor? {
        // `when` compares with Uri equality on the full string form, so a caller's URI with any
        // query part or extra path segment falls through to null.
        return when (uri) {
            queryAllAlarmUri -> {
                runBlocking {
                    AlarmCursor(getRepository()?.fetchAlarms())
                }
            }

            queryCurrentAlarmUri -> {
                runBlocking {
                    AlarmCursor(getRepository()?.getCurrentAlarms())
                }
            }

            queryAlarmByIdUri -> {
                when {
                    // Only the first selection argument is read; for example "42" passes the digit
                    // check and is looked up as id 42L.
                    selectionArgs != null && TextUtils.isDigitsOnly(selectionArgs[0]) -> {
                        queryAlarmById(selectionArgs[0].toLong())
                    }

                    else -> {
                        null
                    }
                }
            }

            else -> {
                null
            }
        }
    }

    private fun queryAlarmById(id: Long): Cursor? {
        // The elvis inside the array makes the whole block return null when no alarm has that id,
        // so callers get null rather than an empty cursor.
        return runBlocking {
            AlarmCursor(
                arrayOf(
                    getRepository()?.getAlarmById(id) ?: return@runBlocking null
                )
            )
        }
    }

    /**
     * This Bundle-based overload is the only query path that handles conflict checks; the Alarm
     * arrives in queryArgs, not in selection arguments.
     */
    override fun query(
        uri: Uri, projection: Array<out String?>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?,
    ): Cursor? {
        return when (uri) {
            checkConflictUri -> {
                checkConflict(queryArgs)
            }

            else -> {
                super.query(uri, projection, queryArgs, cancellationSignal)
            }
        }
    }

    override fun getType(uri: Uri): String? {
        TODO("Implement this to handle requests for the MIME type of the dataat the given URI")
    }

    /**
     * Only the Bundle-based insert is routed here; the ContentValues argument is ignored and the
     * Alarm comes from extras.
     */
    override fun insert(uri: Uri, values: ContentValues?, extras: Bundle?): Uri? {
        return when (uri) {
            addTaskUri -> {
                return addTask(extras)
            }

            else -> {
                null
            }
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        TODO("Implement this to handle requests to insert a new row.")
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        TODO("Not yet implemented")
    }

    override fun delete(uri: Uri, extras: Bundle?): Int {
        return when (uri) {
            deleteTaskUri -> deleteTask(extras)
            else -> super.delete(uri, extras)
        }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        TODO("Implement this to handle requests to insert a new row.")
    }

    override fun update(uri: Uri, values: ContentValues?, extras: Bundle?): Int {
        return when (uri) {
            updateTaskUri -> updateTask(extras)
            else -> super.update(uri, values, extras)
        }
    }

    /**
     * Returns null when the Bundle or Alarm is missing; otherwise the cursor has one row whose
     * RESULT cell holds isTimeSlotFree's answer.
     */
    private fun checkConflict(extras: Bundle?): Cursor? {
        if (extras == null) return null
        val bean: Alarm = extras.getParcelable(ARGS_ALARM_BEAN) ?: return null
        return runBlocking {
            val result: Boolean? = this@DataProvider.getRepository()?.isTimeSlotFree(bean)
            val cursor = MatrixCursor(resultColumns)
            cursor.addRow(arrayOf(result))
            cursor
        }
    }

    private fun addTask(extras: Bundle?): Uri? {
        // Uri.EMPTY rather than null signals missing input to the caller.
        if (extras == null) return Uri.EMPTY
        val alarmBeanArg: Alarm = extras.getParcelable(ARGS_ALARM_BEAN) ?: return Uri.EMPTY
        val result = this@DataProvider.getRepository()?.addAlarm(alarmBeanArg)
        return Uri.parse(
            StringBuilder()
                .append(addTaskReturnUri.toString())
                .append("?RESULT=")
                .append(result)
                .toString()
        )
    }

    /**
     * Locks on the provider instance, so concurrent binder threads arriving together create only
     * one repository.
     */
    @Synchronized
    private fun getRepository(): AlarmRepository? = repository
        ?: AlarmRepository().also { repository = it }

    private fun updateTask(extras: Bundle?): Int {
        // 0 means nothing was read from the Bundle; after a bean is found the method reports 1
        // whether or not a repository is available.
        if (extras == null) return 0
        val bean: Alarm = extras.getParcelable(ARGS_ALARM_BEAN) ?: return 0
        AppLog.log(tag, "update ALARM BEAN:$bean")
        val repository = getRepository() ?: return 1
        repository.updateAlarms(bean)
        return 1
    }

    private fun deleteTask(extras: Bundle?): Int {
        if (extras == null) return 0
        // Ids are read as a long array under the bean key, unlike the other handlers.
        val ids = extras.getLongArray(ARGS_ALARM_BEAN) ?: return 0
        runBlocking {
            val repository = this@DataProvider.getRepository() ?: return@runBlocking
            repository.deleteAlarmsById(ids)
        }
        // Returns 1 regardless of how many ids were given or deleted; only missing extras or ids
        // give 0.
        return 1
    }

    /**
     * Each of these lifecycle callbacks calls the base implementation, then writes pending
     * allow-list preferences to storage through the provider's context.
     */
    override fun onLowMemory() {
        AppLog.log(tag, "onLowMemory")
        super.onLowMemory()
        AllowListProvider.commitPreferences(context!!)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        AllowListProvider.commitPreferences(context!!)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AllowListProvider.commitPreferences(context!!)
    }

    override fun shutdown() {
        super.shutdown()
        AllowListProvider.commitPreferences(context!!)
    }
}
