/*
 * Copies a named config from a content provider into a private XML file when the provider reports
 * a newer version. syncConfig drives the flow: it reads the provider's version column and the
 * locally stored version, and if the server version is newer it fetches the xml column, writes it
 * to filesDir, and records the new version in shared preferences. Both provider queries select on
 * the same filtername column and read only the first row. Provider and file errors are logged
 * rather than thrown to the caller.
 */
package app.jaltalor

import android.content.Context
import android.database.Cursor
import android.net.Uri
import logging.AppLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets

object RusUtils {
    private const val RUS_TAG = "RusUtils"

    /**
     * Single shared instance; JaltaLorReceiver calls syncConfig on it from an IO coroutine.
     */
    val syncer = ConfigSyncer()
    class ConfigSyncer {

        /**
         * 同步单个配置文件
         */
        fun syncConfig(context: Context, fileKey: String) {
            //查询服务器上配置的版本
            //如果大于本地版本，再取出数据，保存到对应文件中
            val serverVersion = queryVersionFromProvider(context, fileKey)
            val localVersion = getLocalVersion(context, fileKey)
            // Versions compare as strings. A missing local entry reads as empty, so any non-empty
            // server version counts as newer; a failed server query returns empty and never
            // triggers a fetch. The version of each saved config becomes the local version.
            if (serverVersion > localVersion) {
                // A null result, from no matching row or a failed query, skips both the save and
                // the version update, so a later broadcast tries again.
                val serverData = queryXmlConfig(fileKey, context)
                if (serverData != null) {
                    saveStrToFile(context, fileKey, serverData)
                    // The key prefix must match the one getLocalVersion reads; apply persists
                    // asynchronously.
                    context.getSharedPreferences("wellbeing_config_version", Context.MODE_PRIVATE)
                        .edit().putString("jaltalor_version_$fileKey", serverVersion).apply()
                }
            }
            AppLog.log.info(RUS_TAG, "rus data save done!")
        }

        //在RUS服务中查询配置内容
        private fun queryXmlConfig(filterName: String, context: Context): String? {
            val projection = arrayOf("xml")
            var infoData: String? = null
            var cursor: Cursor? = null
            try {
                // The selection matches rows whose filtername equals the key; there are no
                // selection args and no sort order.
                cursor = context.contentResolver.query(
                    providerUri, projection,
                    "filtername=\"$filterName\"",
                    null, null
                )
                if (cursor != null && cursor.count > 0) {
                    val index = cursor.getColumnIndex("xml")
                    // Steps from before the first row onto the first row; any further matching
                    // rows are ignored.
                    cursor.moveToNext()
                    infoData = cursor.getString(index)
                } else {
                    AppLog.log.info(RUS_TAG, "cursor is null !!!  filterName=$filterName")
                }
            } catch (e: Exception) {
                AppLog.log.info(RUS_TAG, "We can not get data from provider,because of $e")
            } finally {
                // The finally block closes the cursor on success, on an empty result and after an
                // exception.
                cursor?.close()
            }
            return infoData
        }

        //在RUS服务中查询配置对应版本号
        private fun queryVersionFromProvider(context: Context, filterName: String): String {
            AppLog.log.debug(RUS_TAG, "getDataVersionFromProvider configName:$filterName")
            val projection = arrayOf("version")
            var versionStr = ""
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(
                    providerUri, projection,
                    "filtername=\"$filterName\"",
                    null, null
                )
                if (cursor != null && cursor.count > 0) {
                    val index = cursor.getColumnIndex("version")
                    cursor.moveToNext()
                    versionStr = cursor.getString(index)
                } else {
                    AppLog.log.info(RUS_TAG, "Config $filterName cursor is null !!!")
                }
                // There is no finally block here, so the cursor is closed on the normal path and
                // again in the catch.
                cursor?.close()
            } catch (e: Exception) {
                cursor?.close()
                AppLog.log.info(RUS_TAG, "We can not get data version with $filterName from provider")
            }
            return versionStr
        }


        //获取本地保存的配置版本号
        private fun getLocalVersion(context: Context, fileKey: String): String {
            val sp = context.getSharedPreferences(
                "wellbeing_config_version",
                Context.MODE_PRIVATE
            )
            // The !! relies on the empty default; the key must match the one syncConfig writes
            // after a save.
            return sp.getString("jaltalor_version_$fileKey", "")!!
        }

        //将数据写入文件
        private fun saveStrToFile(context: Context?, fileKey: String?, strData: String?) {
            // Null arguments return without writing; syncConfig passes only non-null values.
            if (context == null || fileKey == null || strData == null) {
                return
            }
            val rootPath = context.filesDir
            // Failure to create the directory is only logged, and the write below is still
            // attempted.
            if (!rootPath.exists()) {
                try {
                    rootPath.mkdirs()
                } catch (e: Exception) {
                    AppLog.log.error(RUS_TAG,"failed create path, e = " + e.message, e)
                }

            }
            AppLog.log.info(RUS_TAG,"saveStrToFile:" + rootPath + "/" + fileKey)
            // The file is named after the config key plus .xml, directly under the app's private
            // files directory, where AppAllowList reads it.
            val file = File(rootPath, "$fileKey.xml")
            if (!file.exists()) {
                // An IOException here is only logged; writeFile still runs.
                try {
                    file.createNewFile()
                } catch (e: IOException) {
                    AppLog.log.warn(RUS_TAG,"failed write file $e")
                }

            }
            writeFile(file, strData)
        }

        private fun writeFile(file: File?, contents: String) {
            if (file == null) {
                return
            }
            var fout: FileOutputStream? = null
            try {
                // Opens in overwrite mode, so each save replaces the previous contents of the file
                // instead of appending to them.
                fout = FileOutputStream(file)
                fout.write(contents.toByteArray(StandardCharsets.UTF_8))
                fout.flush()

            } catch (e: Exception) {
                AppLog.log.warn(RUS_TAG,"failed write file $e")
            } finally {
                try {
                    // Closing happens in finally so the stream is released even when the write
                    // throws; close errors are only logged.
                    fout?.close()
                } catch (e: IOException) {
                    AppLog.log.warn(RUS_TAG,"failed write file $e")
                }

            }
        }
    }

    /**
     * Shared by both provider queries in ConfigSyncer.
     */
    private val providerUri: Uri = Uri.parse("content://com.nearme.jaltalor.provider.db/update_list")

}
