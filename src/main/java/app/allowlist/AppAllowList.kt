/*
 * Holds two ordered sets of package names, allowed and avoided, and every write keeps a package in
 * at most one of them. The constructor fills them in a fixed order. It first parses an XML list
 * from the app's files directory, or a bundled asset when no such file exists. It then copies
 * older entries once from device protected storage into the app's preferences, and last lays the
 * stored preferences over the XML, so a saved choice wins over the file. putPreference changes the
 * sets at once and also writes the choice through a single shared editor; commitPreferences
 * commits that editor.
 */
package app.allowlist

import android.content.Context
import android.content.SharedPreferences
import app.wellbeing.util.PreferenceStore
import logging.AppLog
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class AppAllowList(private val context: Context) {
    private val allowedApps = LinkedHashSet<String>()
    private val avoidedApps = LinkedHashSet<String>()
    /**
     * The editor is made on first use and then reused, so every put goes through the same editor
     * that commitPreferences later commits.
     */
    private val editorLazy = lazy { getPreferences().edit() }
    private val preferencesLazy = lazy { getContext().getSharedPreferences("app_allow_list", Context.MODE_PRIVATE) }

    /**
     * The whole load runs in the constructor, on whatever thread creates the object.
     */
    init {
        loadConfiguration("sys_well_being_config_list")
    }

    // One-time copy of the entries kept in device protected storage.
    private fun copyLegacyWhitelist() {
        // A flag in PreferenceStore makes the copy run once; the flag is written even when there
        // were no older values.
        if (!PreferenceStore.getInstance().read("is_finished_copy_whitelist", false)) {
            val sharedPreferences = context.createDeviceProtectedStorageContext().getSharedPreferences("app_allow_list", Context.MODE_PRIVATE)
            val legacyValues = sharedPreferences?.all
            if (legacyValues != null) {
                for (key in legacyValues.keys) {
                    val value = legacyValues[key]
                    // Only integer values 0 and 1 are copied, and anything else is skipped; each
                    // put is applied right away, not batched.
                    when (value) {
                        1 -> getEditor().putInt(key, 1).apply()
                        0 -> getEditor().putInt(key, 0).apply()
                    }
                }
            }
            val writeEditor = PreferenceStore.getInstance().write("is_finished_copy_whitelist", true)
            writeEditor?.commit()
        }
    }

    private fun getEditor(): SharedPreferences.Editor {
        return editorLazy.value
    }

    private fun getPreferences(): SharedPreferences {
        return preferencesLazy.value
    }

    /**
     * The reader is closed even when parsing fails; a failure to open the file is not caught here
     * and reaches the constructor.
     */
    private fun parseConfigFile(file: File): Unit {
        val reader = FileReader(file)
        try {
            val parser = XmlPullParserFactory.newInstance().newPullParser()
            parser.setInput(reader)
            parseXml(parser)
        } finally {
            reader.close()
        }
    }

    private fun loadConfiguration(fileName: String): Unit {
        AppLog.info("Configuration", "loadConfiguration")
        // A file named "sys_well_being_config_list.xml" in the files directory takes precedence
        // over the asset of the same name.
        val configurationFile = File(context.getFilesDir(), fileName + ".xml")
        if (configurationFile.exists()) {
            parseConfigFile(configurationFile)
        } else {
            loadDefaultResource(context, fileName + ".xml")
        }
        // This order lets stored values override the XML: if the XML allows com.x but the
        // preferences hold com.x=0, com.x ends up avoided.
        copyLegacyWhitelist()
        syncListsFromPreferences()
        AppLog.info("Configuration", "loadConfiguration complete")
    }

    /**
     * A missing or unreadable asset is only logged, and the sets keep whatever they already hold;
     * parse errors are handled inside parseXml.
     */
    private fun loadDefaultResource(context: Context, assetName: String): Unit {
        try {
            val input = context.getResources().getAssets().open(assetName)
            try {
                val parser = XmlPullParserFactory.newInstance().newPullParser()
                parser.setInput(InputStreamReader(input))
                parseXml(parser)
            } finally {
                input.close()
            }
        } catch (e: IOException) {
            AppLog.error("Configuration", "load default resource cause exception:" + e.message)
        }
    }

    /**
     * A value of 1 allows the key's package and 0 avoids it; any other value or type is ignored.
     */
    private fun syncListsFromPreferences() {
        for ((key, value) in getPreferences().all) {
            when (value) {
                0 -> {
                    avoidedApps.add(key)
                    allowedApps.remove(key)
                }
                1 -> {
                    allowedApps.add(key)
                    avoidedApps.remove(key)
                }
            }
        }
    }

    /**
     * nextText reads a tag's text; "version" text is read and dropped, and unknown tags are passed
     * over; any exception ends the parse, and entries read before it are kept.
     */
    private fun parseXml(parser: XmlPullParser): Unit {
        try {
            var eventType = parser.getEventType()
            // A later entry for the same package overrides an earlier one.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    val name = parser.getName()
                    if (name != null) {
                        when (name) {
                            "allowedapp" -> {
                                val packageName = parser.nextText()
                                if (packageName != null) {
                                    allowedApps.add(packageName)
                                    avoidedApps.remove(packageName)
                                }
                            }
                            "avoidapp" -> {
                                val packageName = parser.nextText()
                                if (packageName != null) {
                                    avoidedApps.add(packageName)
                                    allowedApps.remove(packageName)
                                }
                            }
                            "version" -> parser.nextText()
                        }
                    }
                }
                eventType = parser.next()
            }
        } catch (e: Exception) {
            AppLog.error("Configuration", "e = " + e.message)
        }
    }

    fun getAllowedApps(): List<String> {
        // Returns a copy of the allowed packages, each once, in the order they were first allowed.
        return allowedApps.toList()
    }

    fun getContext(): Context {
        return context
    }

    /**
     * Only membership in allowedApps decides the result; a package in neither set, or in
     * avoidedApps, gives false.
     */
    fun isAllowed(key: String, pkgName: String): Boolean {
        if (allowedApps.contains(pkgName)) {
            return true
        }
        return if (avoidedApps.contains(pkgName)) {
            false
        } else false
    }

    /**
     * commit writes synchronously, unlike the apply calls used per entry.
     */
    fun commitPreferences() {
        getEditor().commit()
    }

    /**
     * putPreference("avoidapp", "com.a") moves com.a from allowed to avoided and stores 0 under
     * "com.a"; any other key throws before anything changes.
     */
    fun putPreference(key: String, packageName: String) {
        when (key) {
            "allowedapp" -> {
                allowedApps.add(packageName)
                avoidedApps.remove(packageName)
                getEditor().putInt(packageName, 1).apply()
            }
            "avoidapp" -> {
                avoidedApps.add(packageName)
                allowedApps.remove(packageName)
                getEditor().putInt(packageName, 0).apply()
            }
            else -> {
                throw IllegalArgumentException("invalid key to put")
            }
        }
    }

    companion object Defaults
}
