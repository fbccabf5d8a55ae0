/*
 * Shows a full-screen lock page with the time the lock ends, a random tip and a button that opens
 * the allowed-apps page. onCreate sets the shared locked flag and hides a zoom window whose
 * package is not allowed. initViews then registers shutdown/reboot and launch-intercept receivers
 * and sets the unlock time. For pro level that time is one minute ahead; otherwise it comes from a
 * StageManager listener, which also finishes the activity once lock time is over. Back presses are
 * swallowed, and onDestroy swaps the listener so the lock is requested again while still in lock
 * time.
 */
package com.lanmenix.wellbeing.features.lock

import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import app.stage.StageManager
import app.allowlist.AllowListProvider
import app.flags.InterceptReceiver
import app.lock.LockControllerProvider
import logging.AppLog
import app.whitelist.WhiteListFragment
import app.wellbeing.util.ActivityInitializer
import app.wellbeing.util.WellBeingUtils
import com.oplus.zoomwindow.OplusZoomWindowManager
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.application.WellBeingApplication
import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import com.lanmenix.wellbeing.features.base.LaunchActivity
import com.lanmenix.wellbeing.receiver.BootReceiver
import ui.base.BaseActivity

class LockActivity : BaseActivity() {

    /**
     * Holds the formatted unlock time; because LiveData delivers its latest value when an observer
     * becomes active, a value set in initViews still reaches the TextView once initData attaches
     * the observer.
     */
    private val unlockTimeText = MutableLiveData<String>()
    /**
     * Kept so unregisterReceivers releases exactly the instances created in registerReceivers;
     * both stay null until initViews runs.
     */
    private var bootReceiver: BootReceiver? = null
    private var interceptReceiver: InterceptReceiver? = null
    override fun getLayoutId(): Int = R.layout.activity_lock

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        registerReceivers()
        // Pro level shows a time one minute ahead. Otherwise the shown
        // time is the alarm's end, set only once the stage listener reports lock time.
        if (WellBeingApplication.instance.isProLevel()) {
            val dateTime = DateUtils.formatDateTime(
                applicationContext,
                System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_SHOW_TIME
            )
            unlockTimeText.value = dateTime
        } else {
            // Lock-end callback: when the stage manager reports that lock time is over, the
            // activity closes itself; a null alarm leaves the shown time unchanged.
            observeAlarmLockState({ alarm ->
                alarm?.let {
                    val dateTime = DateUtils.formatDateTime(
                        applicationContext,
                        it.end, DateUtils.FORMAT_SHOW_TIME
                    )
                    // postValue lets the listener run on any thread; if several values arrive
                    // before the main thread handles them, only the latest is shown.
                    unlockTimeText.postValue(dateTime)
                }
            }, {
                finish()
            })
        }
    }

    override fun initData() {
        super.initData()
        // Tied to this activity's lifecycle, so text updates only land while it is started and
        // stop after destroy.
        unlockTimeText.observe(this) {
            showUnlockTime(this, it)
        }

        findViewById<Button>(R.id.whitelist).setOnClickListener {
            openWhitelist(this, it)
        }
    }

    /**
     * Either callback may be null, in which case that branch does nothing; onDestroy calls this
     * again with different callbacks.
     */
    private fun observeAlarmLockState(
        onInLock: ((Alarm?) -> Unit)?,
        onNotInLock: ((Alarm?) -> Unit)?,
    ) {
        val stageManager = StageManager.getInstance(this@LockActivity)
        stageManager.setAlarmListener { isInLockTime, alarm ->
            AppLog.d("LockActivity", "isInLockTime :$isInLockTime")
            if (isInLockTime) {
                onInLock?.invoke(alarm)
            } else {
                onNotInLock?.invoke(alarm)
            }
        }
    }

    private fun showUnlockTime(activity: LockActivity, unlockTime: String) {
        activity.apply {
            findViewById<TextView>(R.id.txt_unlock_time).text = unlockTime
        }
    }

    private fun openWhitelist(activity: LockActivity, view: View?) {
        // Opens LockAllowedActivity hosting WhiteListFragment, passing page mode 0 in the extras.
        val fragmentName = WhiteListFragment::class.java.name
        LaunchActivity.Builder(activity)
            .setTargetClass(LockAllowedActivity::class.java)
            .setFragmentName(fragmentName)
            .apply {
                val extra = Bundle().apply {
                    putInt("bundle_key_page_mode", 0)
                }
                setExtras(extra)
            }
            .start()
    }

    /**
     * Consumes the back key without calling super, so it cannot close the lock page.
     */
    override fun onBackPressed() {
        AppLog.d("LockActivity", "onBackPressed do nothing")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppLog.d("LockActivity", "onConfigurationChanged")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityInitializer.initialize(this)
        // Set before super.onCreate so isLocked() already reports true while the base class
        // creates the page.
        locked = true
        observeZoomWindow()
        super.onCreate(savedInstanceState)
    }

    /**
     * Matches the top zoom-window package by equality against each allowed app: no match hides the
     * window, a match keeps it, and a null package does nothing. Example: top "a.b" with allowed
     * ["a.b"] keeps the window.
     */
    private fun observeZoomWindow() {
        val top = WellBeingUtils.getTopAppZoomWindowPkg()
        val whiteList = AllowListProvider.allowedApps
        top?.let {
            val filter = whiteList.filter { it == top }
            if (filter.isEmpty()) {
                OplusZoomWindowManager.getInstance().hideZoomWindow(0)
                AppLog.d("LockActivity", "observerZoomWindow: hideZoomWindow $top")
            } else {
                AppLog.d("LockActivity", "observerZoomWindow: $top is white app")
            }
        }
    }

    override fun onDestroy() {
        // The listener is replaced before teardown. If the stage still reports lock time, tryLock
        // asks for the lock again so closing this activity does not end it; otherwise only a log
        // line is written.
        observeAlarmLockState({
            AppLog.d("LockActivity", "onDestroy but is always in lock start lock again")
            LockControllerProvider.instance.tryLock(this)
        }, {
            AppLog.d("LockActivity", "onDestroy endLockTask")
        })
        unregisterReceivers()
        locked = false
        super.onDestroy()
    }

    override fun onResume() {
        AppLog.d("LockActivity", "onResume")
        // Runs again on each resume and focus change, not only in onCreate; every resume also
        // picks a fresh subtitle.
        ActivityInitializer.initialize(this)
        super.onResume()
        showRandomSubtitle()
    }

    private fun showRandomSubtitle() {
        resources?.let {
            val lockRandomSubtitle1 = it.getStringArray(R.array.lock_random_subtitle_1)
            // indices.random() throws on an empty range, so the string array needs at least one
            // entry.
            val randomPosition = lockRandomSubtitle1.indices.random()
            val subtitle = lockRandomSubtitle1[randomPosition]
            findViewById<TextView>(R.id.textViewTips).text = subtitle
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        ActivityInitializer.initialize(this)
    }

    /**
     * The null checks skip any receiver that registerReceivers never created.
     */
    private fun unregisterReceivers() {
        bootReceiver?.let {
            unregisterReceiver(it)
        }
        interceptReceiver?.let {
            unregisterReceiver(it)
        }
    }

    /**
     * Both receivers require the given broadcast permission, so only senders holding it can
     * deliver these actions; the null handler means onReceive runs on the main thread.
     */
    private fun registerReceivers() {
        AppLog.d("LockActivity", "register BootReceiver")
        bootReceiver = BootReceiver()
        val filter = IntentFilter().apply {
            addAction("com.android.internal.intent.action.REQUEST_SHUTDOWN")
            addAction("android.intent.action.ACTION_SHUTDOWN")
            addAction("android.intent.action.REBOOT")
        }
        registerReceiver(
            bootReceiver,
            filter,
            "oppo.permission.OPPO_COMPONENT_SAFE", null
        )

        AppLog.d("LockActivity", "register InterceptReceiver")
        interceptReceiver = InterceptReceiver()
        val interceptFilter = IntentFilter().apply {
            addAction("intent.action.WELLBEING_LAUNCH_INTERCEPTED")
        }
        registerReceiver(
            interceptReceiver,
            interceptFilter,
            "oppo.permission.OPPO_COMPONENT_SAFE",
            null
        )
    }

    companion object {
        /**
         * Shared by every LockActivity instance in the process and read through isLocked(); set in
         * onCreate, cleared in onDestroy.
         */
        private var locked = false

        fun isLocked() = locked
    }
}
