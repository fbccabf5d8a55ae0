/*
 * Hosts the settings screen: a SettingsFragment list in list_frag_container, plus a
 * PanelDialogFragment wrapping a SleepTaskPanel to create or edit an alarm. The list appears only
 * once the privacy statement no longer needs showing. Until then showPrivacyStatement shows the
 * statement dialog, and its dismiss listener checks again. MainViewModel LiveData drive the panel:
 * openAlarmId and editAlarmId open it for an id, and saveStatus closes it. Configuration changes
 * rebuild the list and register the observers again, and onResume restarts the activity once it no
 * longer runs in a small window.
 */
package com.lanmenix.wellbeing.features.settings

import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import ui.base.BaseActivity
import com.garberex.appcompat.panel.PanelDialogFragment
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.features.MainViewModel
import com.lanmenix.wellbeing.services.AlarmService
import device.DeviceUtils
import logging.AppLog
import app.jaltalor.JaltaLorReceiver
import app.settings.SettingsFragment
import app.settings.SleepTaskPanel
import statement.StatementDialogFragment
import app.statistics.ActionStatistics
import app.wellbeing.util.ActivityInitializer
import app.wellbeing.util.PreferenceStore
import app.wellbeing.util.WellBeingUtils

class SettingsActivity : BaseActivity() {

    /**
     * At most one panel is kept, because showAlarmPanel dismisses the previous one before
     * replacing it.
     */
    private var panel: PanelDialogFragment? = null
    /**
     * Set by checkSmallWindow and cleared only just before onResume restarts the activity.
     */
    private var isInSmallWindow = false
    private var viewModel: MainViewModel? = null

    private var mAlarmListFragment: SettingsFragment? = null

    private var mPrivacyPolicyFragment: StatementDialogFragment? = null

    /**
     * Makes the platform-disabled check run at most once per activity instance.
     */
    private var platformChecked = false

    private var updateReceiver: JaltaLorReceiver? = null

    /**
     * True from onCreate until the first onResume, so that onResume skips the refresh logic meant
     * for coming back to the screen.
     */
    private var isInitialized = false

    private val statementDialogDismissListener =
        DialogInterface.OnDismissListener { dialog ->
            if (showPrivacyStatement()) {
                showAlarmListFragment()
            }
        }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        viewModel = obtainViewModel(MainViewModel::class.java)
    }

    override fun initData() {
        AppLog.log.d(TAG, "initView")
        // A configuration change runs this again: the observers are registered once.
        viewModel?.run { listOf(saveStatus, openAlarmId, editAlarmId).forEach { it.removeObservers(this@SettingsActivity) } }
        // Any status value closes the panel.
        viewModel?.saveStatus?.observe(this, { status ->
            AppLog.log.d(TAG, "observe mSaveStatus " + status)
            dismissPanel()
        })
        // A null value here opens the panel without an alarm id, the same as the new-alarm menu
        // item.
        viewModel?.openAlarmId?.observe(this, { id ->
            AppLog.log.d(TAG, "observe onDeleteAlarm " + id)
            showAlarmPanel(id)
        })
        viewModel?.editAlarmId?.observe(this, { id ->
            AppLog.log.d(TAG, "observe onSenderAlarm " + id)
            // Null ids are ignored. Only a non-null id opens the panel and then posts null.
            if (id != null) {
                showAlarmPanel(id)
                // Clearing the value means the observers registered again by a later initData see
                // null and do not reopen the panel for the same id.
                viewModel?.editAlarmId!!.postValue(null)
            }
        })
    }

    override fun onMenuItemSelected(menuItem: MenuItem) {
        if (menuItem.itemId == R.id.app_bar_menu_new) {
            showAlarmPanel(null)
        }
    }

    override fun onBackPressed() {
        // dismissPanel always returns false, so after any panel is closed, back still goes on to
        // the default handling.
        if (!dismissPanel()) {
            AppLog.log.d(TAG, "onBackPressed")
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The statement dialog is dismissed first, then shown again by showPrivacyStatement if
        // still needed; otherwise the list fragment is recreated.
        ActivityInitializer.initialize(this)
        mPrivacyPolicyFragment?.dismiss()
        mAlarmListFragment?.refreshMode()
        if (showPrivacyStatement()) {
            showAlarmListFragment()
        }

        dismissPanel()

        initData()
        checkSmallWindow()
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        AppLog.log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        ActivityInitializer.initialize(this)
        ActionStatistics.getInstance().reportAppUserCount()
        // The platform check runs only when the statement was already accepted at creation. A list
        // shown later through the dismiss listener skips it.
        if (showPrivacyStatement()) {
            showAlarmListFragment()

            if (!platformChecked) {
                platformChecked = true
                if (!WellBeingUtils.isPlatformEnable(this)) {
                    WellBeingUtils.showAppPlatformDisabledDialog(this)
                }
            }
        }
        registerUpdateReceiver()
        isInitialized = true
    }

    protected override fun onDestroy() {
        super.onDestroy()
        updateReceiver?.let { unregisterReceiver(it) }
        if (panel != null) {
            panel = null
        }
    }

    protected override fun onResume() {
        super.onResume()
        // The first onResume after onCreate only clears the flag.
        if (isInitialized) {
            isInitialized = false
        } else {
            // Nothing more happens while there is no list or it is in edit mode.
            if (mAlarmListFragment == null) return
            if (mAlarmListFragment!!.isEditModeActive()) return
            // A window that was small and now matches the display size makes the activity finish
            // and start a fresh copy.
            if (isInSmallWindow && !checkSmallWindow()) {
                AppLog.log.d(TAG, "finish and restart")
                isInSmallWindow = false
                finish()
                startActivity(Intent(baseContext, SettingsActivity::class.java))
            } else {
                AppLog.log.d(
                    TAG,
                    "current model: " + DeviceUtils.isTargetModel(this)
                )
                // On models other than the target one, coming back to the screen rebuilds the
                // list.
                if (!DeviceUtils.isTargetModel(this)) {
                    showAlarmListFragment()
                }
            }
        }

        if (intent != null) {
            // Code 4 cancels the AlarmService notification, and a missing extra gives -1, which is
            // ignored. The same intent is checked on every resume.
            val notificationCode = intent.getIntExtra("NOTIFICATION_CODE", -1)
            if (notificationCode == 4) {
                AlarmService.cancelNotify(applicationContext)
            }
        }
    }

    protected override fun onStart() {
        super.onStart()
        AppLog.log.d(TAG, "SettingsActivity onStart")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_settings
    }

    private fun showAlarmListFragment() {
        dismissPanel()
        if (mAlarmListFragment != null) {
            // The previous fragment gets onDestroy() before it is replaced by a new instance.
            mAlarmListFragment!!.onDestroy()
        }
        mAlarmListFragment = SettingsFragment()
        showFragment(R.id.list_frag_container, mAlarmListFragment!!)
    }

    /**
     * Returns false even when a panel was open and has just been dismissed.
     */
    private fun dismissPanel(): Boolean {
        panel?.dismiss()
        return false
    }

    // Only ever sets the small-window flag; it is cleared again when the activity restarts itself.
    private fun checkSmallWindow(): Boolean {
        val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        val windowMetrics = windowManager.currentWindowMetrics
        val bounds = windowMetrics?.bounds
        val width = bounds?.width()
        val height = bounds?.height()
        // Small when the window bounds differ from the display's physical size in either
        // orientation. For example, 1080x1200 on a 1080x2400 panel returns true, 2400x1080 false.
        val isSmallWindow = setOf(width, height) !=
                setOf(this.display!!.mode.physicalWidth, this.display!!.mode.physicalHeight)
        if (isSmallWindow) {
            isInSmallWindow = true
        }
        AppLog.log.d(TAG, "isSmallWindow " + isSmallWindow)
        return isSmallWindow
    }

    /**
     * Returns true when the stored flag, which defaults to true, says the statement no longer
     * needs showing. Otherwise one StatementDialogFragment instance is reused and shown with
     * statementDialogDismissListener.
     */
    private fun showPrivacyStatement(): Boolean {
        val isNeedShowPrivacyStatement: Boolean = PreferenceStore.getInstance().read(
            "privacy_policy_alert_should_show",
            true
        )
        if (isNeedShowPrivacyStatement) {
            if (mPrivacyPolicyFragment == null) {
                mPrivacyPolicyFragment = StatementDialogFragment()
            }
            if (mPrivacyPolicyFragment != null) {
                mPrivacyPolicyFragment!!.showWithDismissListener(
                    supportFragmentManager, "StatementDialogFragment",
                    statementDialogDismissListener
                )
            }
        }
        return !isNeedShowPrivacyStatement
    }

    private fun showAlarmPanel(id: Long?) {
        val fragment = SleepTaskPanel()
        val bundle = Bundle()
        if (id != null) {
            bundle.putLong("key_alarm_id", id)
        }
        // The panel always opens on its first page. Without an id, SleepTaskPanel gets only this
        // argument.
        bundle.putInt("currentPager", 0)
        fragment.arguments = bundle
        // The old panel is dismissed first, so only the newest panel is kept.
        panel?.dismiss()
        panel = PanelDialogFragment()
        panel!!.setPanelFragment(fragment)
        panel!!.setFullHeight(true)
        panel!!.show(supportFragmentManager, TAG)
        // Dragging is switched off after the panel is shown.
        panel!!.setDraggable(false)
    }

    private fun registerUpdateReceiver() {
        AppLog.log.d(TAG, "register updateReceiver")
        // Registered in onCreate and unregistered in onDestroy. The broadcast is accepted only
        // from senders holding the given permission.
        val updateReceiver = JaltaLorReceiver()
        this.updateReceiver = updateReceiver
        val intentFilter = IntentFilter()
        intentFilter.addAction("oppo.intent.action.ROM_UPDATE_CONFIG_SUCCESS")
        registerReceiver(
            updateReceiver, intentFilter, "oppo.permission.OPPO_COMPONENT_SAFE",
            null
        )
    }

    companion object {
        private const val TAG = "SettingsActivity"
    }
}
