/*
 * Builds the preference screen for creating or editing one sleep task and keeps it in sync with a
 * SleepTaskViewModel in both directions. initData picks create or edit mode and assigns the view
 * models. bindPreferences then looks up every row, registers this fragment as their change
 * listener and observes the view model's LiveData. User edits arrive in onPreferenceChange or the
 * date picker's selection listener and are posted into that LiveData; the observers then push the
 * values back into the rows through the companion helpers. Saving goes through saveAndExit,
 * reached from the confirm tip in showSaveConfirm or onPause, and its result is forwarded to the
 * activity-wide MainViewModel.
 */
package app.settings

import logging.AppLog
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import app.picker.collapseOtherPickers
import app.wellbeing.util.FeatureUtils
import app.wellbeing.util.PreferenceStore
import app.wellbeing.util.RepeatDays
import app.wellbeing.util.WellBeingUtils
import com.garberex.appcompat.preference.COUIMultiSelectListPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import com.garberex.appcompat.toolbar.COUIToolbar
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.features.MainViewModel
import com.lanmenix.wellbeing.features.preference.DatePickerPreference
import com.lanmenix.wellbeing.features.preference.RealmeTipSwitchPreference
import com.lanmenix.wellbeing.features.preference.SinglePickerPreference
import com.lanmenix.wellbeing.features.preference.TaskTimePreference
import com.lanmenix.wellbeing.features.preference.TimePickerPreference
import com.lanmenix.wellbeing.features.settings.viewModel.SleepTaskViewModel
import kotlinx.coroutines.launch
import ui.base.BasePreferenceFragment
import ui.base.OnStateChangedListener

/**
 * Every bound preference uses this fragment as its change listener, so all switch, picker and list
 * edits meet in one onPreferenceChange.
 */
class SleepTaskFragment :
    BasePreferenceFragment(), Preference.OnPreferenceChangeListener {
    /**
     * Kept only so that the jump-holiday row can be removed from it when the feature is
     * unsupported.
     */
    private var parentScreen: androidx.preference.PreferenceScreen? = null
    /**
     * Summary row showing the start time, lock span and repeat text; several observers and
     * onPreferenceChange write to it.
     */
    private var timeInfoPreference: TaskTimePreference? = null

    /**
     * Each helper takes the fragment explicitly and reads its private fields; most of them are the
     * bodies of the LiveData observers registered in bindPreferences.
     */
    companion object {
        /**
         * Gives the anonymous date-picker listener access to the private convertToIntArray.
         */
        private fun toIntArray(fragment: SleepTaskFragment, intArray: Any?): IntArray {
            return fragment.convertToIntArray(intArray)
        }

        /**
         * Passed as the confirm callback of TaskTipDialog, so accepting the tip saves the task.
         */
        private fun onExitConfirmed(fragment: SleepTaskFragment) {
            fragment.saveAndExit()
        }

        /**
         * Called from the tip's second callback in showSaveConfirm; once set, onPause no longer
         * offers the tip.
         */
        private fun setTipDismissed(fragment: SleepTaskFragment, isTipDismissed: Boolean) {
            fragment.tipDismissed = isTipDismissed
        }

        /**
         * Renders one repeat-day array into four places: the multi-select summary and values, the
         * time-info date text, the date picker's selection and, where supported, the jump-holiday
         * row's visibility.
         */
        private fun applyRepeatDates(fragment: SleepTaskFragment, repeatDates: IntArray?) {
            val safeContext = fragment.context ?: return
            if (repeatDates == null) return
            // holidayJumpData must already hold a value before repeatData emits, or this throws.
            val jumpCycle = fragment.mViewModel.holidayJumpData.value!!
            // The pair's first element is the readable text used for both summaries, and its
            // second becomes the multi-select's values; a null result skips every update.
            RepeatDays.describeRepeat(safeContext, repeatDates, jumpCycle)?.let { repeatText ->
                fragment.customerRepeatDatePreference?.let { cp ->
                    cp.setSummary(repeatText.first)
                    cp.setValues(repeatText.second)
                }
                fragment.timeInfoPreference?.setDate(repeatText.first)
                fragment.repeatDatePreference?.setSelectedDays(repeatDates.toMutableList())
                if (FeatureUtils.isHolidayJumpSupported()) {
                    // Only the one-element array [0], which is also what convertToIntArray returns
                    // for an empty or null selection, hides the switch: [0] hides it, while [0, 3]
                    // or [2] show it.
                    val isSingleOnceOnly =
                        repeatDates.size == 1 && repeatDates.contains(0)
                    fragment.jumpHolidayPreference?.setVisible(isSingleOnceOnly.not())
                }
            }
        }

        private fun onSaveStatusChanged(fragment: SleepTaskFragment, saveSuccess: Boolean?) {
            AppLog.log.print("CreateSleepTaskFragment", "observe mSaveStatus $saveSuccess")
            // The activity-level status is what the host observes; setValue is used because
            // observer callbacks already run on the main thread, and a null status is passed
            // through unchanged.
            fragment.mActViewModel.saveStatus.setValue(saveSuccess)
        }

        private fun showToast(fragment: SleepTaskFragment, message: String) {
            Toast.makeText(fragment.context, message, Toast.LENGTH_SHORT).show()
        }

        private fun onStartTimeChanged(fragment: SleepTaskFragment, startTime: Pair<Int, Int>) {
            fragment.startTimePreference?.setTime(startTime)
        }

        /**
         * The repeat text depends on the jump flag as well as on the days, so toggling it
         * re-describes the days; only the time-info date changes here, while the multi-select
         * summary keeps its last text.
         */
        private fun onHolidayJumpChanged(fragment: SleepTaskFragment, jumpHoliday: Boolean) {
            AppLog.log.print("CreateSleepTaskFragment", "mHolidayJump $jumpHoliday")
            fragment.jumpHolidayPreference?.setChecked(jumpHoliday)
            val safeContext = fragment.context ?: return
            // Assumes repeatData is already set whenever holidayJumpData changes.
            val rawDates = fragment.mViewModel.repeatData.value!!
            RepeatDays.describeRepeat(safeContext, rawDates, jumpHoliday)?.let {
                fragment.timeInfoPreference?.setDate(it.first)
            }
        }

        private fun logScreenChange(active: Boolean) {
            AppLog.log.print("CreateSleepTaskFragment", "mScreenChange $active")
        }

        /**
         * The pair arrives with star types, so each element is cast to Number, widening the first
         * to Long and narrowing the second to Int to match setTime(startMillis, lockTime); a
         * non-Number element throws ClassCastException.
         */
        private fun onLockTimeChanged(fragment: SleepTaskFragment, currentLockTime: Pair<*, *>) {
            fragment.timeInfoPreference?.setTime(
                (currentLockTime.first as Number).toLong(),
                (currentLockTime.second as Number).toInt()
            )
        }

        /**
         * The selected lock-time index becomes the picker's default value rather than being set as
         * a live selection.
         */
        private fun onLockTimeSelected(fragment: SleepTaskFragment, index: Int?) {
            fragment.lockTimePreference?.setDefaultValue(index)
        }

        private fun onModifyAllowedChanged(fragment: SleepTaskFragment, allowed: Boolean) {
            // The view model stores "allowed" while the switch shows "not allowed", so the value
            // is inverted both here and in onPreferenceChange.
            fragment.notAllowedModifyPreference?.setChecked(!allowed)
        }

        private fun onOnlyBeforeLegalWorkDayChanged(fragment: SleepTaskFragment, onlyBeforeLegal: Boolean) {
            fragment.onlyBeforeLegalWorkDayPreference?.setChecked(onlyBeforeLegal)
        }

        private fun onNotifyOneHourChanged(fragment: SleepTaskFragment, oneHourBefore: Boolean) {
            fragment.notifyOneHourBeforePreference?.setChecked(oneHourBefore)
        }
    }

    private var lockTimePreference: SinglePickerPreference? = null
    private var onlyBeforeLegalWorkDayPreference: RealmeTipSwitchPreference? = null
    private var customerRepeatDatePreference: COUIMultiSelectListPreference? = null
    private var notAllowedModifyPreference: COUISwitchPreference? = null
    private var notifyOneHourBeforePreference: COUISwitchPreference? = null
    private var sleepBlackScreenPreference: COUISwitchPreference? = null
    /**
     * Assigned in initData; any observer or listener that runs before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mViewModel: SleepTaskViewModel
    private lateinit var mActViewModel: MainViewModel
    /**
     * 0 creates a new task and 1 edits an existing one; set to 1 only when the arguments carry
     * key_alarm_id, and read by saveAndExit and getTitle.
     */
    private var mode = 0
    private var startTimePreference: TimePickerPreference? = null
    private var repeatDatePreference: DatePickerPreference? = null
    private var jumpHolidayPreference: COUISwitchPreference? = null
    /**
     * Both flags gate the create-task tip in onPause, which is shown only while
     * shouldShowCreateTip is true and tipDismissed is false.
     */
    private var shouldShowCreateTip: Boolean = false
    private var tipDismissed: Boolean = false

    /**
     * Looks up the preference dialog by the tag the androidx preference library uses, trying
     * parentFragmentManager first and the older fragmentManager second; parentFragmentManager
     * throws IllegalStateException when the fragment is not attached, which is why the lookup is
     * wrapped and the failure only logged.
     */
    private fun dismissTimeDialog() {
        try {
            val fragment: Fragment? =
                parentFragmentManager?.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG") ?: fragmentManager
                    ?.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")
            if (fragment is DialogFragment) {
                fragment.dismiss()
            }
        } catch (e1: Exception) {
            AppLog.log.print(
                "CreateSleepTaskFragment",
                "onConfigurationChanged but fragment manger is empty " + e1.message
            )
        }
    }

    /**
     * Any null, non-collection or empty value becomes [0]; otherwise each element is parsed
     * through toString().toInt() in iteration order, so a set of "1" and "5" gives [1, 5], and a
     * non-numeric element throws NumberFormatException to the caller.
     */
    private fun convertToIntArray(repeatData: Any?): IntArray {
        if (repeatData == null || repeatData !is Collection<*> || repeatData.isEmpty()) return intArrayOf(
            0
        )
        val result = IntArray(repeatData.size)
        for ((index, item) in repeatData.withIndex()) {
            result[index] = item.toString().toInt()
        }
        return result
    }

    private fun saveAndExit() {
        // Mode 0 adds and mode 1 updates, both only after checkParameters passes. Any other mode
        // saves nothing.
        if (mode == 0) {
            if (mViewModel.checkParameters()) {
                mViewModel.addAlarm()
            }
        } else if (mode == 1) {
            if (mViewModel.checkParameters()) {
                mViewModel.updateAlarm()
            }
        }
    }

    /**
     * Without arguments, or without key_alarm_id, mode stays 0 and nothing is loaded; with the key
     * the fragment switches to edit mode and asks the view model to load that id. The view model
     * also receives the activity view model here.
     */
    override fun initData(savedInstanceState: Bundle?) {
        AppLog.log.print("CreateSleepTaskFragment", "initData:" + arguments)
        mViewModel = getViewModel(SleepTaskViewModel::class.java)
        mActViewModel = getActivityViewModel(MainViewModel::class.java)
        mViewModel.mainViewModel = mActViewModel

        val args = arguments
        if (args != null) {
            if (args.containsKey("key_alarm_id")) {
                mode = 1
                val alarmsID = args.getLong("key_alarm_id")
                mViewModel.loadAlarm(alarmsID)
            }
        }
    }

    override fun hideToolbar(toolbar: com.garberex.appcompat.toolbar.COUIToolbar) {
        // The toolbar is hidden entirely rather than configured for this screen.
        toolbar.setVisibility(View.GONE)
    }

    /**
     * The keys must match those in fragment_sleep_task_settings; each lookup is cast to a nullable
     * type, so a missing key leaves the field null and the later safe calls skip it, while a row
     * of another type throws ClassCastException.
     */
    override fun bindPreferences() {
        parentScreen = findPreference("parent_screen") as androidx.preference.PreferenceScreen?
        timeInfoPreference = findPreference("time_info") as TaskTimePreference?
        startTimePreference = findPreference("start_time") as TimePickerPreference?
        lockTimePreference = findPreference("lock_time") as SinglePickerPreference?
        customerRepeatDatePreference =
            findPreference("customer_repeat_date") as COUIMultiSelectListPreference?
        onlyBeforeLegalWorkDayPreference =
            findPreference("only_before_legal_work_day") as RealmeTipSwitchPreference?
        notAllowedModifyPreference =
            findPreference("not_allowed_modify_one_hours_before") as COUISwitchPreference?
        notifyOneHourBeforePreference =
            findPreference("notify_one_hours_before") as COUISwitchPreference?
        sleepBlackScreenPreference = findPreference("sleep_black_screen") as COUISwitchPreference?
        repeatDatePreference = findPreference("repeat_date_pref") as DatePickerPreference?
        jumpHolidayPreference = findPreference("jump_holiday") as COUISwitchPreference?
        startTimePreference?.setOnPreferenceChangeListener(this)
        lockTimePreference?.setOnPreferenceChangeListener(this)
        onlyBeforeLegalWorkDayPreference?.setOnPreferenceChangeListener(this)
        notAllowedModifyPreference?.setOnPreferenceChangeListener(this)
        notifyOneHourBeforePreference?.setOnPreferenceChangeListener(this)
        customerRepeatDatePreference?.setOnPreferenceChangeListener(this)
        sleepBlackScreenPreference?.setOnPreferenceChangeListener(this)
        jumpHolidayPreference?.setOnPreferenceChangeListener(this)
        // After removal the field still holds the detached preference, so later setChecked or
        // setVisible calls still reach it even though it is no longer shown.
        if (!FeatureUtils.isHolidayJumpSupported()) {
            parentScreen?.removePreference(jumpHolidayPreference!!)
        }
        // Observers use the fragment itself as lifecycle owner, so they stay active until the
        // fragment is destroyed and each one pushes the current value into its row as soon as it
        // is registered.
        mViewModel.timeData.observe(this) { startTime -> onStartTimeChanged(this, startTime) }
        mViewModel.timeSpanData.observe(this) { currentLockTime ->
            onLockTimeChanged(
                this,
                currentLockTime
            )
        }
        mViewModel.lockTimeData.observe(this) { index -> onLockTimeSelected(this, index) }

        mViewModel.allowedModifyData.observe(this) { allowed ->
            onModifyAllowedChanged(
                this,
                allowed
            )
        }
        mViewModel.onlyWorkDayData.observe(this) { onlyBeforeLegal ->
            onOnlyBeforeLegalWorkDayChanged(
                this, onlyBeforeLegal
            )
        }
        mViewModel.needNotifyData.observe(this) { oneHourBefore ->
            onNotifyOneHourChanged(
                this, oneHourBefore
            )
        }
        mViewModel.repeatData.observe(this) { repeatDates ->
            applyRepeatDates(
                this,
                repeatDates
            )
        }

        mViewModel.saveSuccessData.observe(this) { saveSuccess ->
            onSaveStatusChanged(
                this,
                saveSuccess
            )
        }
        mViewModel.messageData.observe(this) { message -> showToast(this, message) }
        mViewModel.holidayJumpData.observe(this) { jumpHoliday ->
            onHolidayJumpChanged(
                this,
                jumpHoliday
            )
        }
        mViewModel.screenChangeData.observe(this) { active -> logScreenChange(active) }

        // Mirrors the customer_repeat_date branch of onPreferenceChange, so picking days in the
        // inline date picker also goes through repeatData and returns through applyRepeatDates.
        repeatDatePreference?.setSelectionListener(object :
            DatePickerPreference.OnSelectionListener {
            override fun onSelectionChanged(value: Any?) {
                this@SleepTaskFragment.lifecycleScope.launch {
                    val newArray = toIntArray(
                        this@SleepTaskFragment,
                        value
                    )
                    if (mViewModel.repeatData.value != newArray) {
                        // postValue delivers on the main thread later, so repeatData.value still
                        // holds the old array right after this call.
                        mViewModel.repeatData.postValue(newArray)
                    }

                }
            }
        })

    }


    override fun applyWindowInsets(v: View?) {
        // Instead of applying insets, this turns off nested scrolling on the preference list.
        ViewCompat.setNestedScrollingEnabled(listView, false)
    }

    /**
     * The tip is offered before super.onPause and only when the stored create_task_count is 0;
     * confirming it saves the task through saveAndExit, and no dismiss callback is passed.
     */
    override fun onPause() {
        val startLaunchCount = PreferenceStore.getInstance().read("create_task_count", 0)
        if (startLaunchCount == 0 && shouldShowCreateTip && !tipDismissed)
            context?.let {
                TaskTipDialog.showCreateTaskTip(
                    it, { onExitConfirmed(this) }, null
                )
            }

        super.onPause()
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        if (preference == null) return false
        if (newValue == null) return false
        // judge whether the preference is equal to the specific Preference
        when (preference.key) {
            "only_before_legal_work_day" -> {
                lifecycleScope.launch {
                    // Comparing with the current value before posting avoids re-emitting an
                    // unchanged value to the observers.
                    if (mViewModel.onlyWorkDayData.value != newValue as Boolean) {
                        mViewModel.onlyWorkDayData.postValue(newValue)
                    }
                }
            }

            "sleep_black_screen" -> {
                lifecycleScope.launch {
                    // The switch state is mapped to 1 or 0 and written through writeSecureCompat;
                    // the read-back with default -1 is used only in the log line.
                    val displayMode = if (newValue as Boolean) 1 else 0

                    PreferenceStore.getInstance().writeSecureCompat("display_mode_change", displayMode)
                    val prop = PreferenceStore.getInstance()
                        .readSecureValue("display_mode_change", -1)
                    AppLog.log.print("CreateSleepTaskFragment", "onclick: display_mode_change, $displayMode, $prop")
                }
            }

            "start_time" -> {
                // The chosen time is copied, stored in the view model and written back to the
                // picker, then the summary is rebuilt from the view model's start millis and the
                // current lockTimeData, which must be non-null at this point.
                val checkedTime = mViewModel.copyTime(newValue as Pair<Int, Int>)
                mViewModel.setStartTime(checkedTime)
                startTimePreference?.setTime(checkedTime)
                timeInfoPreference?.setTime(
                    mViewModel.getStartMillis(),
                    mViewModel.lockTimeData.value!!
                )
            }

            "lock_time" -> {
                val newLockTime = newValue as Int
                val oldLockTime: Int? = mViewModel.lockTimeData.value
                if (oldLockTime != newLockTime) {
                    // The range below uses newLockTime directly, because the posted value has not
                    // reached lockTimeData yet.
                    mViewModel.lockTimeData.postValue(newLockTime)
                }
                // A first component of -1 in the view model's start time skips the summary
                // refresh, so only the lock time is recorded.
                if (mViewModel.startTime.first != -1) {
                    timeInfoPreference?.setTime(mViewModel.getStartMillis(), newLockTime)
                }
            }

            "not_allowed_modify_one_hours_before" -> {
                lifecycleScope.launch {
                    // Inverted as in onModifyAllowedChanged: checking "not allowed" posts false to
                    // allowedModifyData.
                    if (mViewModel.allowedModifyData.value != !(newValue as Boolean)) {
                        mViewModel.allowedModifyData.postValue(!newValue)
                    }
                }
            }

            "jump_holiday" -> {
                lifecycleScope.launch {
                    if (mViewModel.holidayJumpData.value != newValue as Boolean) {
                        mViewModel.holidayJumpData.postValue(newValue)
                    }
                }
            }

            "customer_repeat_date" -> {
                lifecycleScope.launch {
                    val newArray =
                        toIntArray(
                            this@SleepTaskFragment,
                            newValue
                        )
                    if (mViewModel.repeatData.value != newArray) {
                        mViewModel.repeatData.postValue(newArray)
                    }
                }
            }

            "notify_one_hours_before" -> {
                lifecycleScope.launch {
                    // Turning the reminder on while notifications are disabled opens the
                    // permission dialog, and its result is posted as the new value without
                    // comparison; turning it off, or turning it on with notifications already
                    // enabled, takes the compare-then-post path.
                    if ((newValue as Boolean) && !WellBeingUtils.isNotificationEnabled()) {
                        WellBeingUtils.showPermissionDialog(activity, object : OnStateChangedListener {
                            override fun onStateChanged(enable: Boolean) {
                                mViewModel.needNotifyData.postValue(enable)
                            }
                        })
                    } else {
                        if (mViewModel.needNotifyData.value != newValue as Boolean) {
                            mViewModel.needNotifyData.postValue(newValue)
                        }
                    }
                }
            }
        }
        // Every other outcome accepts the change. Most keys update the view model asynchronously
        // in lifecycleScope, while start_time and lock_time update it synchronously.
        return true
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Every key looked up in bindPreferences comes from this resource.
        addPreferencesFromResource(R.xml.fragment_sleep_task_settings)
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        if (preference != null) {
            // Any other open inline picker is collapsed before the default tree-click handling
            // runs, so only one picker is expanded at a time.
            preference.collapseOtherPickers(preferenceScreen)
        }
        return super.onPreferenceTreeClick(preference)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // An open preference dialog is closed after a configuration change, not kept across it.
        dismissTimeDialog()
    }

    /**
     * Validation runs first, so no tip appears while checkParameters fails; confirming saves the
     * task, and the other callback marks the tip as dismissed so onPause does not show it again.
     */
    fun showSaveConfirm() {
        if (!mViewModel.checkParameters()) return
        this@SleepTaskFragment.context
            ?.let { TaskTipDialog.showCreateTaskTip(it, { onExitConfirmed(this) }, { setTipDismissed(this, true) }) }
    }

    override fun getTitle(): String {
        // Mode is set in initData, so the title reflects edit mode only once that has run; any
        // mode other than 0 shows the settings title.
        return if (mode == 0) {
            curContext.getString(R.string.new_time_to_sleep)
        } else {
            curContext.getString(R.string.settings_time_to_sleep)
        }
    }
}
