/*
 * Gives the app one shared AppAllowList, built on first use from the application context, and
 * routes every query and write through it. getInstalledApps asks the package manager for launcher
 * activities and keeps one item per package. It then marks each item allowed or not by asking the
 * allow list. It can drop the items that are not allowed, then sorts the rest for display. Writes
 * made through putConfigValue stay in the list's preference editor until commitPreferences is
 * called.
 */
package app.allowlist

import android.content.Context
import android.content.Intent
import com.lanmenix.wellbeing.application.WellBeingApplication
import logging.AppLog
import model.AppItem
import java.util.Collections
import java.util.TreeSet

class AllowListProvider {
    companion object {
        /**
         * Stays null until the first call to ensureInstance, then holds the one AppAllowList that
         * every method in this companion uses.
         */
        private var instance: AppAllowList? = null

        // Allowed apps first, then by app name in reverse order.
        private fun compareByAppName(
            appItem: AppItem,
            appItem2: AppItem,
        ): Int = if (!appItem.allowed && appItem2.allowed) 1
        else if (appItem.allowed && !appItem2.allowed) -1
        else appItem2.appName.compareTo(appItem.appName)

        private fun compareByPackage(
            appItem: AppItem,
            appItem2: AppItem,
        ): Int {
            return appItem.packageName.compareTo(appItem2.packageName)
        }

        /**
         * Reads the field once and, only if it is null, locks the companion and checks again, so
         * two racing threads cannot each build a list; building it runs the full configuration
         * load, so the first caller pays that file I/O.
         */
        private fun ensureInstance(): AppAllowList {
            val appAllowList = instance
            if (appAllowList == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance =
                            AppAllowList(
                                WellBeingApplication.instance.applicationContext,
                            )
                    }
                }
                return instance!!
            }
            return appAllowList
        }

        val allowedApps: List<String>
            get() = ensureInstance().getAllowedApps()

        fun getInstalledApps(
            context: Context,
            shouldReturnAll: Boolean,
        ): List<AppItem> {
            // Items are ordered and compared by package name only, so a second launcher activity
            // from the same package is rejected by add and the first one resolved is kept.
            val sortedApps =
                TreeSet(
                    Comparator { appItem: AppItem, appItem2: AppItem ->
                        compareByPackage(appItem, appItem2)
                    },
                )
            val intent = Intent()
            intent.addCategory("android.intent.category.LAUNCHER")
            intent.action = "android.intent.action.MAIN"
            val packageManager = context.packageManager
            for (resolveInfo in packageManager.queryIntentActivities(intent, 0)) {
                val appItem = AppItem.fromResolveInfo(packageManager, resolveInfo)
                // The flag is cleared here and set after the duplicates are gone, so each package
                // is looked up only once.
                appItem.allowed = false
                sortedApps.add(appItem)
            }
            for (appItem in sortedApps) {
                appItem.allowed = isAppAllowed(context, appItem.packageName)
            }
            val apps = ArrayList<AppItem>()
            for (appItem in sortedApps) {
                // With shouldReturnAll false, only allowed apps are kept.
                if (shouldReturnAll || appItem.allowed) {
                    apps.add(appItem)
                }
            }
            // With allowed "Clock" and "Maps" and a disallowed "Camera", the order is Maps, Clock,
            // Camera.
            Collections.sort(
                apps,
                Comparator { appItem: AppItem, appItem2: AppItem ->
                    compareByAppName(appItem, appItem2)
                },
            )
            return apps
        }

        /**
         * A null context gives false without creating the shared list; otherwise the answer comes
         * from the shared list.
         */
        fun isAppAllowed(
            context: Context?,
            packageName: String,
        ): Boolean = context != null && ensureInstance().isAllowed("allowedapp", packageName)

        /**
         * Writes out, in one synchronous commit, every change queued through putConfigValue.
         */
        fun commitPreferences(context: Context) {
            ensureInstance().commitPreferences()
        }

        /**
         * A null context only logs, and nothing is stored; the key must be "allowedapp" or
         * "avoidapp", since the list throws IllegalArgumentException for any other key.
         */
        fun putConfigValue(
            context: Context?,
            key: String,
            value: String,
        ) {
            if (context == null) {
                AppLog.error("ConfigurationHelper", "context is null cant put Configuration value")
            } else {
                ensureInstance().putPreference(key, value)
            }
        }
    }
}
