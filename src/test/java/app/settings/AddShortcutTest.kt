/*
 * This test opens the task list page, selects the add-widget menu item and checks the single
 * pinned shortcut: its label, that it opens SettingsActivity, and that it belongs to MainActivity.
 */
package app.settings

import android.content.pm.ShortcutManager
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.features.MainActivity
import com.lanmenix.wellbeing.features.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The menu's add-shortcut item asks the launcher to pin a shortcut to the task list. */
@RunWith(RobolectricTestRunner::class)
class AddShortcutTest {
    @Test
    fun menuItemRequestsAPinnedShortcut() {
        val page = TaskListPage()
        page.menu(R.id.add_widget_item)
        // single() fails when no shortcut or more than one was pinned, so one menu selection must
        // pin exactly one.
        val shortcut = page.activity.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single()
        assertEquals("Sleep Well", shortcut.shortLabel)
        assertEquals(SettingsActivity::class.java.name, shortcut.intent!!.component!!.className)
        assertEquals(MainActivity::class.java.name, shortcut.activity!!.className)
    }
}
