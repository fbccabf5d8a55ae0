package com.lanmenix.wellbeing.br

import app.data.repo.AlarmRepository
import com.google.gson.Gson
import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Backup: the host runs the backup plugin over the stored tasks. */
@RunWith(RobolectricTestRunner::class)
class WellBeginAlarmBackupPluginTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun backupWritesOneJsonLinePerStoredTask() {
        AlarmRepository().addAlarm(Alarm().apply {
            start = 1_700_000_000_000; end = start + 3_600_000; repeat = intArrayOf(6, 7); enable = true; alarmName = "read"
        })
        val stored = AlarmRepository().getAlarmsSync().map { Gson().toJson(it) }
        val root = folder.root.path

        val result = BackupHost.host(RuntimeEnvironment.getApplication(), "backup", root) {}

        val lines = File(root, "Setting/Wellbeing/Wellbeing.json").readText().split("\r\n")
        assertEquals(3, stored.size)
        // each line ends with CRLF
        assertEquals(stored + "", lines)
        assertEquals(listOf(1, 1, 1), listOf("br_result", "max_count", "completed_count").map { result!!.getInt(it) })
        // a root it can't write to is a failed backup, not a good one
        val blocked = folder.newFile("blocked").path
        assertEquals(2, BackupHost.host(RuntimeEnvironment.getApplication(), "backup", blocked) {}!!.getInt("br_result"))
    }
}
