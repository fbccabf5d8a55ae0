/*
 * Declares the contract for trying, creating and ending a lock task, plus a counter of sleep days
 * kept in a secure preference. countSleepDays does its read, update and write on an IO coroutine
 * in GlobalScope, so it returns before the new value is stored.
 */
package app.lock

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.AppLog
import app.wellbeing.util.PreferenceStore
import java.util.Calendar

private const val LOG_TAG = "ILock"

interface LockController {
    fun tryLock(context: Context): Boolean
    fun endLockTask(context: Context, reason: Int, extra: Int)
    fun createLockTask(context: Context, extra: Int)

    object SleepDayCounter {
        fun countSleepDays(lockController: LockController) {
            AppLog.i(LOG_TAG, "start statistic complete")
            // Stored as "count,month,day"; the count restarts when the month changes
            GlobalScope.launch(Dispatchers.IO) {
                // A missing entry reads as "", which splits into one part and so starts a fresh
                // count of 1.
                var completeDays = PreferenceStore.getInstance().readSecure("complete_sleep_days", "")
                val calendar = Calendar.getInstance()
                // MONTH is zero-based.
                val month = calendar.get(Calendar.MONTH)
                val day = calendar.get(Calendar.DAY_OF_MONTH)
                val split = completeDays.split(",")
                if (split.size != 3) {
                    completeDays = "1," + month + "," + day
                } else {
                    try {
                        val count = Integer.parseInt(split[0])
                        val savedMonth = Integer.parseInt(split[1])
                        val savedDay = Integer.parseInt(split[2])
                        // Same month and a new day adds one, whatever days lie between: "4,2,10"
                        // read on day 12 of month index 2 becomes "5,2,12". A second call on day
                        // 12 leaves it unchanged, so each day counts once.
                        if (savedMonth == month) {
                            if (savedDay != day) {
                                completeDays = (count + 1).toString() + "," + month + "," + day
                            }
                        } else {
                            completeDays = "1," + month + "," + day
                        }
                        AppLog.i(LOG_TAG, "save complete :" + completeDays)
                    } catch (e: Exception) {
                        AppLog.w(LOG_TAG, "save complete count cause error")
                    }
                }
                PreferenceStore.getInstance().writeSecure("complete_sleep_days", completeDays)
            }
        }
    }
}
