/*
 * Drives the alarm service's notices end to end under Robolectric, starting from
 * SystemSteps.setUp(19, 0) with one task that has needNotify and allowedModify set. The first
 * notice comes from firing the planned alarm; the rest come from alarm codes posted straight to
 * the service. For each notice the test checks its text and action titles against the app's
 * resources, then sends an action's PendingIntent where there is one. Every post or send is
 * followed by SystemSteps.settle, so the service and receivers finish before anything is asserted.
 */
package com.lanmenix.wellbeing.services

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.lanmenix.wellbeing.SystemSteps
import com.lanmenix.wellbeing.PhoneTestRunner
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.features.base.LaunchActivity
import com.lanmenix.wellbeing.features.social.ShareFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import statistics.StatisticsSdk

/** The notices AlarmService posts for the alarm codes, and their actions. */
@RunWith(PhoneTestRunner::class)
class AlarmServiceTest {
    private val app = SystemSteps.app

    /** The notice's text, on a channel the app has created. */
    private fun text(notice: Notification?): String {
        // A notice on a channel the app never created is not shown from Android 8 on, so the
        // channel is checked before the text is read.
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(notice!!.channelId))
        return notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
    }
    private fun actions(notice: Notification?) = notice!!.actions.orEmpty().map { it.title.toString() }

    /** The service gets an alarm code as StageManager hands it over. */
    private fun post(code: Int): Notification? {
        // Builds the same action and extra key that StageManager hands over, so the service takes
        // the same path as for a real alarm.
        AlarmService.startAlarmService(app, Intent("android.intent.action.ACTION.WELL_BEING.ALARM").putExtra("com.lanmenix.wellbeing.ALARM_EXTRA", code))
        SystemSteps.settle()
        return SystemSteps.notice()
    }

    @Test
    fun noticesAndTheirActions() {
        SystemSteps.setUp(19, 0)
        val task = SystemSteps.addTask(20, 30, 60) { needNotify = true; allowedModify = true }
        val notices = app.resources.getStringArray(R.array.notify_left_time_goto_sleep)
        val skip = app.getString(R.string.skip_this_task)
        val iKnow = app.getString(R.string.i_know)

        // the 1-hour notice with Skip: the coming lock is skipped, the next day's notice planned
        SystemSteps.fire(SystemSteps.nextAlarm())
        var notice = SystemSteps.notice()
        assertEquals(notices[0], text(notice))
        assertEquals(listOf(skip, iKnow), actions(notice))
        // Index 0 is Skip, by the order asserted on the line above.
        notice!!.actions[0].actionIntent.send()
        // The next alarm should be one day after the task start, less one hour: task.start +
        // 86,400,000 - 3,600,000. That is the next day's one-hour notice.
        SystemSteps.settle { SystemSteps.nextAlarm().triggerAtTime == task.start + 86_400_000 - 3_600_000 }
        assertNull(SystemSteps.notice())
        assertTrue(SystemSteps.notifications.allNotifications.isEmpty())
        assertEquals("303855301", StatisticsSdk.events.last().eventId)

        notice = post(5)
        assertEquals(notices[0], text(notice))
        assertEquals(listOf(iKnow), actions(notice))
        notice = post(6)
        assertEquals(notices[1], text(notice))
        assertEquals(listOf(iKnow), actions(notice))
        notice!!.actions[0].actionIntent.send()
        SystemSteps.settle { SystemSteps.notifications.allNotifications.isEmpty() }

        notice = post(2)
        assertEquals(app.getString(R.string.alarm_starting), text(notice))
        assertEquals(emptyList<String>(), actions(notice))
        // No content intent is set, so tapping the starting notice opens nothing.
        assertNull(notice!!.contentIntent)

        notice = post(3)
        assertEquals(app.getString(R.string.ok_now_end_work), text(notice))
        assertEquals(listOf(app.getString(R.string.share)), actions(notice))
        notice!!.actions[0].actionIntent.send()
        val share = shadowOf(app).nextStartedActivity
        assertEquals(LaunchActivity::class.java.name, share.component!!.className)
        assertEquals("com.lanmenix.wellbeing.NOTIFICATION_END_SHARE_ACTION", share.action)
        // Building LaunchActivity from the captured share intent checks that it routes the share
        // action to a ShareFragment; single() fails unless exactly one fragment is shown.
        val page = Robolectric.buildActivity(LaunchActivity::class.java, share).setup().get()
        assertTrue(page.supportFragmentManager.fragments.single() is ShareFragment)
        SystemSteps.settle { SystemSteps.notifications.allNotifications.isEmpty() }
    }
}
