/*
 * Checks restore through BackupHost on a fresh install: no file or an empty file leaves the stored
 * tasks unchanged, and a file of four JSON lines adds only two of them. Each restore reads the
 * same file under the temporary folder, so what is written between runs decides each result.
 */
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

/** Restore: on a fresh install (the two fixed tasks only) the host runs the restore plugin. */
@RunWith(RobolectricTestRunner::class)
class WellBeginAlarmRestorePluginTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Days come after hours: task(9, 10, 6, 3, 6) starts six hours past the base time, lasts three
     * hours and repeats on day 6.
     */
    private fun task(id: Long, flag: Int, hour: Int, hours: Int, vararg days: Int) = Alarm(id).apply {
        start = 1_700_000_000_000 + hour * 3_600_000L; end = start + hours * 3_600_000L
        repeat = days; enable = true; sortFlag = flag; alarmName = "t$id"
    }

    private fun restore() = BackupHost.host(RuntimeEnvironment.getApplication(), "restore", folder.root.path) {}

    private fun tasks() = AlarmRepository().getAlarmsSync().map { Triple(it.alarmName, it.sortFlag, it.end - it.start) }

    @Test
    fun restoreAddsTheSavedTasksOnce() {
        val fixed = tasks()
        restore()
        assertEquals(fixed, tasks())
        val file = File(folder.root, "Setting/Wellbeing/Wellbeing.json").apply { parentFile!!.mkdirs() }
        file.writeText("")
        restore()
        assertEquals(fixed, tasks())

        // a night task, an own task, one overlapping it on Monday, and one of 3 hours
        file.writeText(listOf(task(1, 0, 0, 1, 1), task(7, 10, 0, 1, 1, 2), task(8, 10, 0, 2, 1), task(9, 10, 6, 3, 6))
            .joinToString("") { Gson().toJson(it) + "\r\n" })
        restore()

        val hour = 3_600_000L
        // t1 and t8 stay out, and t9 comes back two hours long though it was written as three.
        assertEquals(fixed + listOf(Triple("t7", 10, hour), Triple("t9", 10, 2 * hour)), tasks())
        // Restored ids follow the two stored ones, not the 7 and 9 written in the file.
        assertEquals(listOf(1L, 2L, 3L, 4L), AlarmRepository().getAlarmsSync().map { it.id })
    }
}
