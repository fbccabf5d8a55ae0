package app.settings

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import app.alarm.AlarmAdapter
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.UserSteps.waitFor
import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Edit mode from the menu or a long press; select, select all, delete; left by Done, Delete or Back. */
@RunWith(RobolectricTestRunner::class)
class EditModeTest {
    @Test
    fun selectAndDeleteTasksInEditMode() {
        // a phone has been up for a while: the delete button's one-second guard has passed
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5))
        val adapter = AlarmAdapter(RuntimeEnvironment.getApplication())
        val ids = (0..2).map { n ->
            adapter.addAlarm(Alarm().apply { start = 3_600_000L * n; end = start + 1_800_000; repeat = intArrayOf(n + 1); sortFlag = 10 })
        }
        val page = TaskListPage()
        val bottomMenu = page.fragment.view!!.findViewById<View>(R.id.bottom_menu)
        fun box(id: Long) = page.row(id).findViewById<CheckBox>(R.id.checkBox)
        fun checked() = ids.filter { adapter.queryAlarmById(it) != null }.map { box(it).isChecked }

        // from the menu: checkboxes on the own tasks, the fixed ones keep a switch; done leaves
        page.menu(R.id.edit_mode)
        assertEquals(View.VISIBLE, bottomMenu.visibility)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(1L, ids[0]).map { page.row(it).findViewById<View>(R.id.checkBox).visibility })
        page.menu(R.id.menu_done)
        assertEquals(View.GONE, bottomMenu.visibility)
        assertEquals(View.GONE, box(ids[0]).visibility)

        // by a long press, which selects that task; select a second and delete both
        page.row(ids[0]).performLongClick()
        box(ids[2]).performClick()
        assertEquals(listOf(true, false, true), checked())
        bottomMenu.findViewById<View>(R.id.bottom_menu_delete).performClick()
        waitFor { page.fragment.findPreference<Preference>(ids[0].toString()) == null }
        assertNull(page.fragment.findPreference(ids[2].toString()))
        assertEquals(listOf(0, 1, ids[1]), adapter.queryAllAlarms()!!.map { if (it.sortFlag == 10) it.id else it.sortFlag.toLong() })
        assertEquals(View.GONE, bottomMenu.visibility)

        // select all and deselect all count the tasks left
        page.menu(R.id.edit_mode)
        page.menu(R.id.select_all)
        assertEquals(listOf(true), checked())
        assertEquals(page.fragment.getString(R.string.all_selected), page.fragment.view!!.findViewById<Toolbar>(R.id.toolbar).title)
        page.menu(R.id.select_all)
        assertEquals(listOf(false), checked())

        // Back leaves edit mode too; after Done, Delete and Back the menu still offers Edit
        page.activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, box(ids[1]).visibility)
        page.menu(R.id.edit_mode)
        assertEquals(View.VISIBLE, bottomMenu.visibility)
    }
}
