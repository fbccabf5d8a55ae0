/*
 * Checks the share page, LaunchActivity, reached two ways: from the share action on the notice
 * AlarmService posts for an end-of-lock intent, and from the completed-days row in the settings
 * list. The page reads the complete_sleep_days setting and shows its count only when the month in
 * it is the current one. The test then shares the card through a chooser and saves it to the media
 * store. Last, it changes the setting to another month and checks that the count drops to 0 on
 * resume.
 */
package com.lanmenix.wellbeing.features.social

import android.app.NotificationManager
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.widget.TextView
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.UserSteps.findText
import com.lanmenix.wellbeing.UserSteps.openSettings
import com.lanmenix.wellbeing.UserSteps.tapRow
import com.lanmenix.wellbeing.UserSteps.waitFor
import com.lanmenix.wellbeing.features.base.LaunchActivity
import com.lanmenix.wellbeing.services.AlarmService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Calendar

/** The share card, from the end-of-lock notice and from the completed-days row. */
@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun showsThisMonthsDays(page: LaunchActivity) {
        // With "7,$month,3" stored, the page shows 7.
        waitFor { page.findViewById<TextView>(R.id.total_days)?.text?.isNotEmpty() == true }
        assertEquals("7", page.findViewById<TextView>(R.id.total_days).text.toString())
        assertTrue(app.resources.getStringArray(R.array.share_random_subtitle_1)
            .contains(page.findViewById<TextView>(R.id.share_random_title).text.toString()))
    }

    @Test
    fun sharePageShowsTheMonthAndSharesOrSavesTheCard() {
        // Calendar months count from 0, and the setting carries that same value.
        val month = Calendar.getInstance().get(Calendar.MONTH)
        Settings.System.putString(app.contentResolver, "complete_sleep_days", "7,$month,3")
        val end = Intent("android.intent.action.ACTION.WELL_BEING.ALARM").putExtra("com.lanmenix.wellbeing.ALARM_EXTRA", 3)
        Robolectric.buildService(AlarmService::class.java, end).create().startCommand(0, 1)
        // The service posted exactly one notice, with a share action among its actions.
        val notice = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        notice.actions.single { it.title == app.getString(R.string.share) }.actionIntent.send()
        val fromNotice = Robolectric.buildActivity(LaunchActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        showsThisMonthsDays(fromNotice)
        fromNotice.finish()

        val settings = openSettings()
        tapRow(settings.window.decorView, app.getString(R.string.day_tip_title))
        // The controller is kept so the page can be paused and resumed at the end.
        val pageShown = Robolectric.buildActivity(LaunchActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val page = pageShown.get()
        showsThisMonthsDays(page)

        page.findViewById<TextView>(R.id.share_btn).performClick()
        // Sharing starts its chooser from the page, not the application, and not at once.
        waitFor { shadowOf(page).peekNextStartedActivity() != null }
        val chooser = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val image = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content://com.lanmenix.wellbeing.provider/share/share.jpg", image.toString())
        // The shared image exists on disk under the app's files folder.
        assertTrue(File(app.filesDir, "data/com.example.wellbeing/share.jpg").length() > 0)

        // the phone's media store hands out the stream of the first new picture
        val gallery = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery)
        // The save action is found by its text inside the toolbar.
        findText(page.findViewById(R.id.toolbar), app.getString(R.string.save))!!.performClick()
        assertEquals(app.getString(R.string.wellbeing_save_ok), ShadowToast.getTextOfLatestToast())
        // Saving inserts one row into external images and writes bytes to the stream registered
        // for it.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.contentResolver).insertStatements.single().uri)
        assertTrue(gallery.size() > 0)

        // a count of another month is not this month's
        val lastMonth = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }.get(Calendar.MONTH)
        Settings.System.putString(app.contentResolver, "complete_sleep_days", "9,$lastMonth,20")
        // Pausing and resuming makes the page read the setting again.
        pageShown.pause().resume()
        waitFor { page.findViewById<TextView>(R.id.total_days).text.toString() == "0" }
    }
}
