package com.lanmenix.wellbeing

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanmenix.wellbeing.features.settings.SettingsActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What a user does on the phone: the app's background work runs on real threads. */
object UserSteps {
    /** Lets the main looper run until [done] holds (the app's coroutines finish on their own threads). */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) =
        PhoneHost.waitFor(timeoutMs) { shadowOf(Looper.getMainLooper()).idle(); done() }

    /** The task list, as after agreeing to the privacy statement. */
    fun openSettings(): SettingsActivity {
        PhoneHost.setUp()
        RuntimeEnvironment.getApplication().getSharedPreferences("well_being_app_sp_file", Context.MODE_PRIVATE).edit()
            .putBoolean("privacy_policy_alert_should_show", false).commit()
        return Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    /** Taps the list row (preference or app) that holds the text. */
    fun tapRow(root: View, text: String) {
        waitFor { findText(root, text) != null }
        var row: View = findText(root, text)!!
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun findText(view: View, text: String): TextView? = when {
        view is TextView && view.text.toString() == text && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    /** An app with a launcher entry, installed through the package manager. */
    fun installApp(pkg: String, label: String) {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })
        val activity = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(activity)
        pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }
}
