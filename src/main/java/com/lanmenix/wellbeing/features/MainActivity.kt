/*
 * Routes the app's start: on creation it either shows the statement dialog first or goes straight
 * on, and both paths end in openTaskList, which starts SettingsActivity, passes on any
 * notification code and finishes this activity.
 */
package com.lanmenix.wellbeing.features

import android.content.Intent
import android.os.Bundle
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.features.settings.SettingsActivity
import logging.AppLog
import statement.StatementDialogFragment
import ui.base.BaseActivity
import app.wellbeing.util.PreferenceStore

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLog.info("MainActivity", "onCreate")
        // With no stored value the read returns true and the dialog is shown; only a stored false
        // skips it.
        if (PreferenceStore.getInstance().read("privacy_policy_alert_should_show", true)) {
            // Agreeing goes on to the task list, as a later start does.
            StatementDialogFragment().showWithDismissListener(supportFragmentManager, "StatementDialogFragment") {
                openTaskList()
            }
        } else {
            openTaskList()
        }
    }

    private fun openTaskList() {
        startActivity(
            Intent(this, SettingsActivity::class.java).let {
                AppLog.info(
                    "MainActivity",
                    "MainActivity notification code: ${intent.getIntExtra(
                        "NOTIFICATION_CODE",
                        -1
                    )}"
                )
                // -1 means no code: an incoming code of 7 is passed on as 7, while a missing
                // extra, or -1 itself, adds nothing.
                if (intent != null && intent.getIntExtra(
                        "NOTIFICATION_CODE",
                        -1
                    ) != -1
                ) {
                    it.putExtra("NOTIFICATION_CODE", intent.getIntExtra("NOTIFICATION_CODE", -1))
                }
                it
            }
        )
        // Finishing takes this screen off the back stack, so Back from settings does not come back
        // here.
        finish()
    }

    override fun getLayoutId(): Int = R.layout.activity_main

}
