/*
 * This test checks the config-update broadcast path. Building SettingsActivity registers the
 * receiver, each broadcast triggers one sync detected by counting its log line, and the saved
 * config file and the allow list are then checked. The first sync has nothing published under the
 * name and writes no file. The version 2 document is written and fills the allow list, and a
 * version 1 document that follows leaves the file unchanged.
 */
package app.jaltalor

import android.content.Intent
import android.os.Looper
import app.allowlist.AllowListProvider
import com.lanmenix.wellbeing.PhoneHost
import com.lanmenix.wellbeing.features.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

/** The update broadcast reaches the receiver the task list registers and syncs the allow list config, never back to an older one. */
@RunWith(RobolectricTestRunner::class)
class JaltaLorReceiverTest {

    @Test
    fun aNewerConfigIsSavedAndFillsTheAllowList() {
        val app = RuntimeEnvironment.getApplication()
        val config = File(app.filesDir, "sys_well_being_config_list.xml")
        val update = Intent("oppo.intent.action.ROM_UPDATE_CONFIG_SUCCESS")
            .putStringArrayListExtra("ROM_UPDATE_CONFIG_LIST", arrayListOf("sys_well_being_config_list"))
        fun broadcast(syncs: Int) {
            app.sendBroadcast(update)
            shadowOf(Looper.getMainLooper()).idle()
            // Each broadcast adds one "save done" line, so waiting for the running total to equal
            // syncs lets one helper serve the first, second and third broadcast.
            PhoneHost.waitFor { ShadowLog.getLogsForTag("RusUtils").count { it.msg == "rus data save done!" } == syncs }
        }
        // Only create() runs, which the test relies on to register the receiver before the first
        // broadcast.
        Robolectric.buildActivity(SettingsActivity::class.java).create()

        PhoneHost.updateList()
        broadcast(1)
        // The sync still logs its done line even though no file is written.
        assertFalse(config.exists())

        val xml = "<filter-conf><version>2</version><allowedapp>com.example.reader</allowedapp>" +
            "<avoidapp>com.android.mms</avoidapp></filter-conf>"
        PhoneHost.updateList("sys_well_being_config_list" to (2 to xml))
        broadcast(2)
        assertEquals(xml, config.readText())
        // The allowedapp entry ends up in allowedApps and the avoidapp entry does not.
        assertEquals(listOf(true, false), listOf("com.example.reader", "com.android.mms").map { it in AllowListProvider.allowedApps })

        // an older config that comes later leaves the saved one as it was
        PhoneHost.updateList("sys_well_being_config_list" to (1 to "<filter-conf><version>1</version></filter-conf>"))
        broadcast(3)
        assertEquals(xml, config.readText())
    }
}
