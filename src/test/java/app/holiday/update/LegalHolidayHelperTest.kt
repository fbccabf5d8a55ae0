/*
 * This test checks the legal-holiday import at app start against a faked update document. The test
 * Application publishes that document before super.onCreate, and the test then compares the stored
 * and in-memory calendars as yyyyMMdd pairs. It fires the alarm receiver for an all-days
 * holiday-jump task whose window covers now and expects the lock to end instead of starting.
 * Finally, after a republish with a larger time span, it clears the in-memory list and waits for
 * init to load the same calendar again.
 */
package app.holiday.update

import android.content.Intent
import app.data.repo.AlarmRepository
import app.data.repo.HolidayRepository
import com.lanmenix.wellbeing.PhoneHost
import com.lanmenix.wellbeing.application.WellBeingApplication
import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import com.lanmenix.wellbeing.receiver.AlarmReceiver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The app imports the legal holidays at its start; a holiday-jump task then does not lock. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LegalHolidayHelperTest.PhoneWithHolidays::class)
class LegalHolidayHelperTest {

    /** The app started on a phone whose update provider holds a document: today and tomorrow are holidays, the day after a work day. */
    class PhoneWithHolidays : WellBeingApplication() {
        override fun onCreate() {
            // The import runs while the app starts, so the document has to be published before
            // super.onCreate or the import would miss it.
            updateList(3)
            super.onCreate()
        }
    }

    @Test
    fun startStoresTheHolidaysAndAHolidayJumpTaskDoesNotLock() {
        val app = WellBeingApplication.getInstance()
        PhoneHost.waitFor { app.holidays.isNotEmpty() }
        val stored = runBlocking { HolidayRepository().getHolidays() }.toList()
        // The expected pairs are today to tomorrow from the type 1 entry and the day after
        // tomorrow alone from the type 0 entry. For a start on the 10th, that gives 10–11 and
        // 12–12.
        val calendar = listOf(day(0) to day(1), day(2) to day(2))
        assertEquals(calendar, stored.map { format(it.start) to format(it.end) })
        assertEquals(calendar, app.holidays.map { format(it.start) to format(it.end) })

        val now = System.currentTimeMillis()
        AlarmRepository().addAlarm(Alarm().apply {
            // The window runs from ten minutes ago (600 000 ms) to fifty minutes ahead (3 000 000
            // ms) on all seven days, so only the holiday jump keeps it from locking.
            start = now - 600_000; end = now + 3_000_000; repeat = intArrayOf(1, 2, 3, 4, 5, 6, 7); enable = true; holidayJump = true
        })
        AlarmReceiver().onReceive(app, Intent("android.intent.action.ACTION.WELL_BEING.ALARM")
            .putExtra("com.lanmenix.wellbeing.ALARM_EXTRA", 2))
        PhoneHost.waitFor { ShadowLog.getLogsForTag("LockImpl").isNotEmpty() }
        // Only the text before " data" is compared, so whatever the log appends after it is
        // ignored.
        assertEquals("end lock task", ShadowLog.getLogsForTag("LockImpl")[0].msg.substringBefore(" data"))
        assertNull(shadowOf(app).nextStartedActivity)

        // a later start with a newer time span but the same document loads the stored calendar
        updateList(5)
        // Emptying the in-memory list makes the wait below prove that init filled it again.
        app.holidays.clear()
        LegalHolidayHelper().init(app)
        PhoneHost.waitFor { app.holidays.map { format(it.start) to format(it.end) } == calendar }
    }

    companion object {
        /**
         * Uses the default locale, and a null date throws at the !! operator.
         */
        fun format(date: Date?): String = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date!!)

        /**
         * The current time plus plus·86 400 000 ms, as yyyyMMdd. For example, day(2) is the date
         * two days from now.
         */
        fun day(plus: Int) = format(Date(System.currentTimeMillis() + plus * 86_400_000L))

        fun updateList(timeSpan: Int) {
            // This is a version 4 document with two entries: type 1 from today to tomorrow, and
            // type 0 for the day after tomorrow only.
            val json = """{"version":4,"sign_array":[{"type":1,"start":"${day(0)}","end":"${day(1)}","location":0},""" +
                    """{"type":0,"start":"${day(2)}","end":"${day(2)}","location":0}]}"""
            PhoneHost.updateList("calendar_legal_holiday" to (timeSpan to
                    "<filter-conf><version>2</version><string name=\"json_field\">$json</string></filter-conf>"))
        }
    }
}
