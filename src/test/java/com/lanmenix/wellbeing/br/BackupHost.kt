package com.lanmenix.wellbeing.br

import android.content.Context
import android.os.Bundle
import com.heytap.backup.sdk.common.host.BREngineConfig
import com.heytap.backup.sdk.component.BRPluginHandler
import com.heytap.backup.sdk.component.plugin.BackupPlugin
import com.heytap.backup.sdk.component.plugin.RestorePlugin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The backup host's part, which the backup app plays on a phone: it creates a plugin, hands it a
 * root folder, then runs prepare, preview, backup or restore and destroy, printing what the plugin
 * reports. Not a test; run by hand in the running app:
 * mvn -q test -Dtest=BackupHost -Dbackup.root=<folder> -Dbackup.op=backup|restore
 */
@RunWith(RobolectricTestRunner::class)
class BackupHost {

    @Test
    fun run() {
        val root = System.getProperty("backup.root") ?: error("give -Dbackup.root=<folder>")
        host(RuntimeEnvironment.getApplication(), System.getProperty("backup.op", "backup"), root) {
            println("progress $it")
        }
    }

    companion object {
        /** Runs one backup or restore with both roots at root; returns what onDestroy gives. */
        fun host(context: Context, op: String, root: String, progress: (Bundle) -> Unit): Bundle? {
            val plugin = if (op == "restore") WellBeginAlarmRestorePlugin() else WellBeginAlarmBackupPlugin()
            plugin.onCreate(context, BRPluginHandler { progress(it) }, BREngineConfig(root, root))
            println("prepare ${plugin.onPrepare(Bundle())}")
            println("preview ${plugin.onPreview(Bundle())}")
            if (plugin is BackupPlugin) plugin.onBackup(Bundle()) else (plugin as RestorePlugin).onRestore(Bundle())
            return plugin.onDestroy(Bundle()).also { println("destroy $it") }
        }
    }
}
