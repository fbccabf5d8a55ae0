/*
 * Sends fixed usage events to the statistics SDK through the inherited reportEvent. Each event
 * pairs a hard-coded event id with one of three tag ids and a parameter map. One instance, built
 * lazily on the application context, serves all callers through getInstance. Click and user-count
 * events send a single flag set to "1", task creation sends the caller's key, and skip,
 * reboot-skip and share events send an empty map.
 */
package app.statistics

import android.content.Context
import com.lanmenix.wellbeing.application.WellBeingApplication

class ActionStatistics(context: Context) : StatisticsReporter(context) {

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls still build exactly
         * one instance.
         */
        private val lazyInstance: Lazy<ActionStatistics> = lazy {
            ActionStatistics(
                WellBeingApplication.getContext()
            )
        }
        const val TAG_ID_1 = "303855001"
        const val TAG_ID_2 = "303855002"
        const val TAG_ID_3 = "303855003"

        fun getInstance(): ActionStatistics {
            return lazyInstance.value
        }
    }

    /**
     * Like the other click reports, this goes under TAG_ID_1, and reportEvent catches and logs any
     * SDK exception instead of throwing it.
     */
    fun reportClickDetail() {
        val params: HashMap<String, String> = hashMapOf("user_click_detail" to "1")
        reportEvent("303855107", TAG_ID_1, params)
    }

    fun reportClickStar() {
        val params: HashMap<String, String> = hashMapOf("user_click_star" to "1")
        reportEvent("303855106", TAG_ID_1, params)
    }

    fun reportClickMoon() {
        val params: HashMap<String, String> = hashMapOf("user_click_moon" to "1")
        reportEvent("303855105", TAG_ID_1, params)
    }

    fun reportClickNight() {
        val params: HashMap<String, String> = hashMapOf("user_click_night" to "1")
        reportEvent("303855104", TAG_ID_1, params)
    }

    /**
     * The key goes through unchanged as the create_new_task value.
     */
    fun reportCreateNewTask(key: String) {
        val params: HashMap<String, String> = hashMapOf("create_new_task" to key)
        reportEvent("303855102", TAG_ID_1, params)
    }

    fun reportRebootSkipEvent() {
        // An empty map is sent, not null, so the log line in reportEvent shows {}.
        val eventMap: HashMap<String, String> = hashMapOf()
        reportEvent("303855302", TAG_ID_3, eventMap)
    }

    fun reportSkipEvent() {
        val eventMap: HashMap<String, String> = hashMapOf()
        reportEvent("303855301", TAG_ID_3, eventMap)
    }

    fun reportShareEvent() {
        val eventMap: HashMap<String, String> = hashMapOf()
        reportEvent("303855203", TAG_ID_2, eventMap)
    }

    fun reportAppUserCount() {
        val params: HashMap<String, String> = hashMapOf("app_user_count" to "1")
        reportEvent("303855101", TAG_ID_1, params)
    }

    /**
     * A coming lock skipped from its notice.
     */
    fun reportSkip() = reportSkipEvent()

    /**
     * A lock skipped by a user reboot.
     */
    fun reportRebootSkip() = reportRebootSkipEvent()

    /**
     * The share card shared.
     */
    fun reportShare() = reportShareEvent()
}
