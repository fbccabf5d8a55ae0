/*
 * Fires nine report calls in a fixed order and checks that the SDK recorded them in the same
 * order. Each event is checked with its tag, event id and data, and all of them must carry a
 * single app id.
 */
package app.statistics

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import statistics.StatisticsSdk

/** The events the app reports reach the statistics SDK with their ids, tags and data. */
@RunWith(RobolectricTestRunner::class)
class ActionStatisticsTest {
    @Test
    fun eventsReachTheSdk() {
        ActionStatistics.getInstance().apply {
            reportAppUserCount(); reportCreateNewTask("night"); reportClickNight(); reportClickMoon(); reportClickStar()
            reportClickDetail(); reportShare(); reportSkip(); reportRebootSkip()
        }
        // Calls without an argument send "1" as their value, while reportCreateNewTask passes its
        // argument through as the value. The last three calls send no data.
        assertEquals(
            listOf(
                Triple("303855001", "303855101", mapOf("app_user_count" to "1")),
                Triple("303855001", "303855102", mapOf("create_new_task" to "night")),
                Triple("303855001", "303855104", mapOf("user_click_night" to "1")),
                Triple("303855001", "303855105", mapOf("user_click_moon" to "1")),
                Triple("303855001", "303855106", mapOf("user_click_star" to "1")),
                Triple("303855001", "303855107", mapOf("user_click_detail" to "1")),
                Triple("303855002", "303855203", emptyMap()),
                Triple("303855003", "303855301", emptyMap()),
                Triple("303855003", "303855302", emptyMap()),
            ),
            StatisticsSdk.events.map { Triple(it.tag, it.eventId, it.data) },
        )
        // Collecting the ids into a set checks that every event carries the same single app id.
        assertEquals(setOf("YOUR_STATISTICS_APP_ID"), StatisticsSdk.events.map { it.appId }.toSet())
    }
}
