/*
 * Keeps a monthly count of user-requested reboots in secure preferences as the string
 * "count,month", where month is Calendar.MONTH (0–11) with no year. recordReboot writes the count,
 * getRebootCountThisMonth reads it back, and wasRebootByUser reads and clears the stored shutdown
 * reason.
 */
package app.wellbeing.util

import logging.AppLog
import java.util.Calendar

class DeviceRebootUtil {

    companion object {

        /**
         * get the number of times the user restarted the device this month
         */
        fun getRebootCountThisMonth(): Int {
            val prefer = PreferenceStore.getInstance()
            // An empty default splits into one part, which fails the two-part check below.
            val currentRecord = prefer.readSecure("user_reboot_count", "")
            val currentMonth = Calendar.getInstance().get(Calendar.MONTH)
            AppLog.i("DeviceRebootUtil", "current month $currentMonth reboot record:$currentRecord")
            var rebootCount = 0
            val record = currentRecord.split(",")
            // A missing, malformed or other-month record gives 0. For example, "4,5" read in June
            // (MONTH 5) gives 4, but read in July it gives 0.
            if (record.size == 2) {
                try {
                    val recordCount = record[0].toInt()
                    if (record[1].toInt() == currentMonth) {
                        rebootCount = recordCount
                    }
                } catch (exception: Exception) {
                    AppLog.e("DeviceRebootUtil", "get complete count cause error")
                }
            }
            return rebootCount
        }

        /**
         * read the shutdown reason to filter whether the user restarts the device
         */
        fun wasRebootByUser(): Boolean {
            val prefer = PreferenceStore.getInstance()
            val currentRecord = prefer.readSecure("shutdown_reason", "")
            var rebootByUser = false
            if (currentRecord == "1userrequested" || currentRecord == "0userrequested") {
                rebootByUser = true
            }
            AppLog.e("DeviceRebootUtil", "last reboot reason:$currentRecord reboot by user:$rebootByUser reset reason")
            // Clearing the reason means a later call returns false until a new reason is stored.
            prefer.writeSecure("shutdown_reason", "")
            return rebootByUser
        }

        /**
         * update the number of reboots this month
         */
        fun recordReboot() {
            val prefer = PreferenceStore.getInstance()
            val rebootRecord = prefer.readSecure("user_reboot_count", "")
            val currentMonth = Calendar.getInstance().get(Calendar.MONTH)
            var newRecord = rebootRecord
            val oldRecord = rebootRecord.split(",")
            // With no valid record, the count starts at 1.
            if (oldRecord.size != 2) {
                newRecord = "1,$currentMonth"
            } else {
                try {
                    val rebootCount = oldRecord[0].toInt()
                    val recordMonth = oldRecord[1].toInt()
                    // In the same month the count goes up, so "4,5" becomes "5,5". Another month
                    // restarts at 1 with the current month.
                    newRecord = if (currentMonth == recordMonth) {
                        "${rebootCount.plus(1)},$currentMonth"
                    } else {
                        "1,$currentMonth"
                    }
                } catch (e: Exception) {
                    // On a parse failure newRecord still holds the old text, so the record is
                    // written back unchanged.
                    AppLog.e("DeviceRebootUtil", "save complete count cause error")
                }
            }
            prefer.writeSecure("user_reboot_count", newRecord)
            AppLog.e("DeviceRebootUtil", "update current month reboot:$newRecord")
        }
    }

}
