package app.statistics

import logging.AppLog
import android.content.Context
import statistics.StatisticsSdk

abstract class StatisticsReporter(private val context: Context) {

    /**
     * Logs the event and reports it to the statistics SDK; SDK failures are logged and ignored.
     */
    protected fun reportEvent(
        eventId: String?, tag: String,
        eventMap: Map<String, String>?
    ) {
        // Logged before the report, so the event still appears in the log when the SDK throws.
        AppLog.info(TAG, "eventId = $eventId , eventMap = $eventMap")
        try {
            StatisticsSdk.report(this.context, MODULE_ID, tag, eventId, eventMap)
        } catch (e: Exception) {
            AppLog.info(TAG, "NearMeStatistics cause error:${e.message}")
        }
    }

    companion object {
        /**
         * Sent with every report from every subclass.
         */
        private const val MODULE_ID = "YOUR_STATISTICS_APP_ID"
        private const val TAG = "Statistics"
    }
}
