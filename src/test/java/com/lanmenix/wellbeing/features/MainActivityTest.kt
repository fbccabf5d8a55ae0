/*
 * Walks three launches of MainActivity on one phone, in order, since agreeing in the second
 * carries over to the third. The first shows the statement dialog, whose link opens StatementPage
 * and whose back key ends the app. The second agrees and lands on SettingsActivity with no dialog
 * there. The third skips the dialog and forwards to SettingsActivity at once.
 */
package com.lanmenix.wellbeing.features

import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.settings.SettingsFragment
import app.settings.launchApp
import com.lanmenix.wellbeing.UserSteps.waitFor
import com.lanmenix.wellbeing.PhoneHost
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.features.settings.SettingsActivity
import com.lanmenix.wellbeing.features.statement.StatementPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The first start shows the statement until the user agrees. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Null when no fragment carries the tag, which is what the third launch checks.
     */
    private fun statementOf(main: MainActivity) =
        (main.supportFragmentManager.findFragmentByTag("StatementDialogFragment") as DialogFragment?)?.dialog

    /** Taps the statement text where its link is, as a finger would. */
    private fun tapLink(text: TextView) {
        val spanned = text.text as Spanned
        // The statement text must hold exactly one link; single throws otherwise.
        val start = spanned.getSpanStart(spanned.getSpans(0, spanned.length, ClickableSpan::class.java).single())
        val layout = text.layout
        // Offset start + 1 is the far edge of the link's first character, so the point falls
        // inside the link. Layout coordinates get the padding added to become view coordinates,
        // and y is the middle of that line.
        val line = layout.getLineForOffset(start + 1)
        val x = layout.getPrimaryHorizontal(start + 1) + text.totalPaddingLeft
        val y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.totalPaddingTop
        // A DOWN then an UP at the same point make one tap on the link.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val now = SystemClock.uptimeMillis()
            text.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        }
    }

    @Test
    fun statementOnFirstStartThenStraightToTheTaskList() {
        // first start: the statement; its link opens the statement page, back quits the app
        PhoneHost.setUp()
        var main = launchApp().get()
        var statement = statementOf(main)!!
        assertTrue(statement.isShowing)
        val text = statement.findViewById<TextView>(R.id.statement_user_guide)
        // tapLink casts the text to Spanned, so wait until the link text is in place.
        waitFor { text.text is Spanned }
        tapLink(text)
        val page = shadowOf(app).nextStartedActivity
        assertEquals(StatementPage::class.java.name, page.component!!.className)
        val statementPage = Robolectric.buildActivity(StatementPage::class.java, page).setup().get()
        assertTrue(statementPage.findViewById<TextView>(R.id.statement_text).text.isNotEmpty())
        // Back goes to the dialog's window as a full key press, DOWN then UP.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            statement.window!!.decorView.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        }
        assertTrue(main.isFinishing)
        // Back ended the app without opening anything else.
        assertNull(shadowOf(app).nextStartedActivity)

        // not agreed yet: the statement again; agreeing opens the task list
        main = launchApp().get()
        statement = statementOf(main)!!
        statement.findViewById<TextView>(R.id.statement_bottom_button).performClick()
        assertTrue(main.isFinishing)
        val list = shadowOf(app).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, list.component!!.className)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, list).setup().get()
        assertTrue(settings.supportFragmentManager.findFragmentById(R.id.list_frag_container) is SettingsFragment)
        // SettingsActivity shows the task list fragment and no statement of its own.
        assertNull(settings.supportFragmentManager.findFragmentByTag("StatementDialogFragment"))

        // the next start goes straight to the task list
        main = launchApp().get()
        assertNull(statementOf(main))
        assertTrue(main.isFinishing)
        assertEquals(SettingsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
