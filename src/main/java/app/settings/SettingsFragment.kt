/*
 * Shows a preference screen of alarms and lets the user add, edit, enable or disable them and
 * delete several at once, along with two day switches, jump entries and a progress tip. initData
 * must run before initView, because initView reads the two lateinit view models. initView then
 * wires LiveData observers: SettingsViewModel supplies the alarm list, deletions, selection map,
 * counters and messages, and the activity-scoped MainViewModel supplies new and edited alarms.
 * Each alarm row is keyed by its id as a string, and every lookup depends on that key. The
 * currentMode string, "model_normal" or "model_edit", is changed only through switchMode, which
 * keeps the toolbar menu, row modes, bottom menu and back callback in step; selectedCount and the
 * selection map track the checked rows while editing.
 */
package app.settings

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import logging.AppLog
import app.lock.LockControllerProvider
import app.picker.AlarmListener
import app.statistics.ActionStatistics
import app.whitelist.WhiteListFragment
import app.wellbeing.util.AlarmUtils
import app.wellbeing.util.ConfirmDialog
import app.wellbeing.util.FeatureUtils
import app.wellbeing.util.RepeatDays
import app.wellbeing.util.WellBeingUtils
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUISwitchPreference
import com.garberex.appcompat.toolbar.COUIToolbar
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.application.WellBeingApplication
import com.lanmenix.wellbeing.core.data.database.entity.Alarm
import com.lanmenix.wellbeing.features.MainViewModel
import com.lanmenix.wellbeing.features.base.LaunchActivity
import com.lanmenix.wellbeing.features.preference.CurrentRestartTimesPreference
import com.lanmenix.wellbeing.features.preference.DayTipPreference
import com.lanmenix.wellbeing.features.preference.ImagePreference
import com.lanmenix.wellbeing.features.preference.RealmeSwitchPreference
import com.lanmenix.wellbeing.features.settings.viewModel.SettingsViewModel
import com.lanmenix.wellbeing.features.social.ShareFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ui.base.BasePreferenceFragment
import ui.base.FragmentInteraction

/**
 * Registered as change listener for the work-day and holiday switches and as callback on every
 * editable alarm row created by createAlarmPreference.
 */
class SettingsFragment : BasePreferenceFragment(), Preference.OnPreferenceChangeListener,
    RealmeSwitchPreference.ModelEditCallback {

    /**
     * Time of the last hint toast from SystemClock.elapsedRealtime; starting at 0 lets the first
     * hint through once the clock is past one second.
     */
    private var lastToastTime: Long = 0
    private lateinit var settingsViewModel: SettingsViewModel
    private lateinit var mainViewModel: MainViewModel

    /**
     * Only "model_normal" and "model_edit" are ever assigned, and only by switchMode;
     * createAlarmPreference reads it so new rows open in the current mode.
     */
    private var currentMode = "model_normal"
    private var workDaySwitch: COUISwitchPreference? = null
    private var holidaySwitch: COUISwitchPreference? = null
    private var alarmListCategory: COUIPreferenceCategory? = null
    private var dayTipPreference: DayTipPreference? = null
    private var restartTimesPreference: CurrentRestartTimesPreference? = null
    private var imagePreference: ImagePreference? = null

    /**
     * Number of checked rows in edit mode. Checkbox clicks move it by one, select all sets it, and
     * done, delete and back reset it to 0. Comparing it with the selection map size decides
     * whether everything is selected.
     */
    private var selectedCount = 0

    /**
     * Resolves a fragment-scoped SettingsViewModel and the MainViewModel shared with the activity,
     * then asks for fresh data, which reaches the observers registered in initView.
     */
    override fun initData(bundle: Bundle?) {
        AppLog.log.info(TAG, "initData")
        super.initData(bundle)
        settingsViewModel = getViewModel(SettingsViewModel::class.java)
        mainViewModel = getActivityViewModel(MainViewModel::class.java)
        settingsViewModel.refreshData()
        AppLog.log.info(TAG, "initData End")
    }

    /**
     * Hides the bottom menu and closes any open confirm dialog before the base class tears the
     * fragment down.
     */
    override fun onDestroy() {
        hideBottomMenu()
        ConfirmDialog.dismissDialog()
        super.onDestroy()
    }

    /**
     * Inflates the normal options menu. Navigation clicks go to the activity's back press, which
     * reaches backPressCallback only while it is enabled. changeMode calls this again to rebuild
     * the normal toolbar after clearing the menu.
     */
    override fun initToolbar(toolbar: COUIToolbar?) {
        super.initToolbar(toolbar)
        AppLog.log.info(TAG, "initToolbar")
        toolbar?.run {
            inflateMenu(R.menu.settings_options_menu)
            setNavigationOnClickListener { view: View? ->
                requireActivity().onBackPressed()
            }
            setOnMenuItemClickListener { item ->
                onToolbarItemClick(item)
            }
        }
    }

    override fun initView() {
        AppLog.log.info(TAG, "initView")

        // Preferences are looked up by their keys in settings_preferences; any lookup can return
        // null, so later uses are null-safe.
        workDaySwitch = findPreference("work_day_switch_pref") as COUISwitchPreference?
        holidaySwitch = findPreference("holiday_switch_pref") as COUISwitchPreference?

        val whiteListJumpPreference =
            findPreference("write_list_jump_pref") as COUIJumpPreference?
        dayTipPreference = findPreference("day_tip_day_pref") as DayTipPreference?
        restartTimesPreference =
            findPreference("current_month_restart_pref") as CurrentRestartTimesPreference?
        alarmListCategory = findPreference("alarm_list_key") as COUIPreferenceCategory?
        val settingsScreen =
            findPreference("wellbeing_settings_scene_screen") as PreferenceScreen?
        val focusedAppJumpPreference =
            findPreference("home_list_jump_pref") as COUIJumpPreference?
        val lockJumpPreference = findPreference("lock_jump_pref") as COUIJumpPreference?
        imagePreference = findPreference("main_image") as ImagePreference?
        workDaySwitch?.setOnPreferenceChangeListener(this)
        // onPreferenceChange returns true, so every new switch value is accepted and stored.
        holidaySwitch?.setOnPreferenceChangeListener(this)

        // Returns early while the fragment has no context, then pushes the completed-day count
        // into the image preference and the tip.
        settingsViewModel.completeDaysLiveData.observe(
            this
        ) { completeDays ->
            val resources = context?.resources ?: return@observe

            imagePreference?.setValue(completeDays)
            imagePreference?.let { imagePreference ->
                imagePreference.setDefaultValue(1)
            }
            dayTipPreference?.let {
                // The count picks the plural form and also fills the format argument, so 3 selects
                // the form for 3 and shows the number 3.
                val quantityString = resources.getQuantityString(
                    R.plurals.wellbeingData_complete_days_4,
                    completeDays,
                    completeDays
                )
                it.setTip(quantityString)
            }
        }

        // Every message posted by the view model becomes a short toast; unlike showHint these are
        // not throttled.
        settingsViewModel.messageData.observe(
            this
        ) { tip: String? ->
            Toast.makeText(
                context,
                tip,
                Toast.LENGTH_SHORT
            ).show()
        }

        settingsViewModel.selectionLiveData.observe(this) { }

        // Receives a map whose keys are deleted alarm ids and removes the matching row for each
        // key. Once the category has no rows, the toolbar switches to the menu with the edit item
        // hidden.
        settingsViewModel.deletedLiveData
            .observe(this) { deletedAlarms ->
                for ((key, _) in deletedAlarms) {
                    val alarmPreference =
                        alarmListCategory?.findPreference("" + key) as RealmeSwitchPreference?
                    if (alarmPreference != null) {
                        alarmListCategory?.removePreference(alarmPreference)
                    }
                    if (alarmListCategory?.preferenceCount == 0) {
                        showNormalMenu()
                    }
                }
                // The map is cleared in place without posting, so if the same value is delivered
                // again on re-observation, no further rows are removed.
                val settingsViewModel = settingsViewModel
                val livedata =
                    settingsViewModel.deletedLiveData.value as MutableMap<Long, Boolean>?

                livedata?.clear()
            }

        // Refreshes the month in the popup title before showing the remaining restart count.
        settingsViewModel.remainingSkipsLiveData
            .observe(this) { remainingSkips ->
                updateRestartTitle()
                restartTimesPreference?.setRestartTimes(remainingSkips)
            }

        // This observer only adds rows and never removes them; removal goes through
        // deletedLiveData.
        settingsViewModel.alarmList.observe(this) { alarmList ->
            AppLog.log.info(TAG, "alarmList:" + alarmList?.size)
            alarmListCategory?.let { category ->
                if (alarmList.isEmpty()) {
                    showNormalMenu()
                } else {
                    // add a preference for every alarm that is not shown yet
                    for (alarm in alarmList) {
                        val key = "" + alarm.id
                        if (findPreference<Preference>(key) == null) {
                            val alarmPreference = createAlarmPreference(alarm)
                            category.addPreference(alarmPreference)
                        }
                    }
                    showEditMenu()
                }
            }
        }

        // Handles a newly created alarm from the shared view model. Values whose start and end are
        // both not positive, or whose id is not positive, are ignored.
        mainViewModel.alarmData.observe(
            this
        ) { alarm ->
            AppLog.log.info(TAG, "mOnAddNewAlarm:$alarm")
            if (alarm.start <= 0 && alarm.end <= 0) {
                return@observe
            }
            if (mainViewModel.alarmData.value!!.id <= 0) {
                return@observe
            }
            alarmListCategory?.let { list ->
                val alarmArrayList =
                    settingsViewModel.alarmList.value
                // Appends to the view model's list in place without posting, so setAllSelected,
                // onResume and updateAlarmPreferencesMode see the new alarm.
                alarmArrayList?.add(alarm)

                if (list.preferenceCount > 2) {
                    val alarmTopPreference =
                        list.getPreference(list.preferenceCount - 2) as RealmeSwitchPreference
                }
                // An alarm without a name gets one from main_other_sleep, using the list size
                // minus 2. With 5 alarms in the list after the append, the argument is 3.
                if (TextUtils.isEmpty(alarm.alarmName)) {
                    val format =
                        WellBeingApplication.instance.getString(R.string.main_other_sleep)
                    alarm.alarmName =
                        String.format(format, settingsViewModel.alarmList.value!!.size - 2)
                }
                val alarmItem = createAlarmPreference(alarm)
                list.addPreference(alarmItem)
                showEditMenu()
                val alarmLedata =
                    mainViewModel.alarmData
                // Posting a fresh Alarm() replaces the handled value, so a re-delivery to this
                // observer does not add the same alarm again.
                alarmLedata.postValue(Alarm())
                // Registers the new id as unselected, so the selection map size, used for
                // select-all checks, includes it. This assumes the map is non-null.
                val idList = settingsViewModel.selectionLiveData.value!!
                idList.put(alarm.id, false)
            }
        }
        // Copies the edited fields into the matching list entry, then rebinds the row's time
        // range, switch and repeat summary. The result of canChangeNow is not used here.
        mainViewModel.alarmEditData.observe(
            this
        ) { alarm ->
            alarmListCategory?.let { category ->
                settingsViewModel.alarmList.value
                    ?.forEach {
                        if (it.id == alarm.id) {
                            alarm.copyTo(it)
                        }
                    }
                settingsViewModel.canChangeNow(alarm)
                val alarmItem =
                    category.findPreference("" + alarm.id) as RealmeSwitchPreference?
                bindAlarmPreference(alarmItem, alarm)
            }
        }

        // Alarms produced by the image preference go to addAlarm together with a block that
        // creates a lock task; addAlarm decides when that block runs.
        imagePreference?.setListener(object : AlarmListener {
            override fun onAlarm(alarm: Alarm) {
                settingsViewModel.addAlarm(alarm) {
                    LockControllerProvider.instance.createLockTask(
                        requireContext(),
                        0
                    )
                }
            }
        })
        AppLog.log.info(TAG, "initView End")
    }

    /**
     * Also reports true while TaskTipDialog is showing; onResume uses this to skip rebinding rows.
     */
    fun isEditModeActive(): Boolean =
        currentMode == "model_edit" || TaskTipDialog.isDialogShowing()

    /**
     * Starts disabled. switchMode enables it only in edit mode, so in normal mode back presses
     * fall through to the activity's default handling.
     */
    private val backPressCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                this@SettingsFragment.handleBackPressed()
            }
        }

    /**
     * Turns the callback off so a detached fragment no longer intercepts back presses.
     */
    override fun onDetach() {
        super.onDetach()

        // Disable the back callback
        backPressCallback.isEnabled = false
    }

    /**
     * Acts only in edit mode. It returns to normal mode, zeroes the count, unchecks every editable
     * row and its map entry, and disables the callback.
     */
    fun handleBackPressed() {
        AppLog.log.info(TAG, "onBackPressed(): $currentMode")
        when {
            currentMode == "model_edit" -> {
                switchMode(
                    "model_normal"
                )
                selectedCount = 0
                setAllSelected(false)
                setBackCallbackEnabled(false)
            }
        }
    }

    /**
     * Throttled through canShowToast, so repeated hints within one second are dropped, not queued.
     */
    fun showHint(msg: Int) {
        if (canShowToast()) {
            Toast.makeText(
                getHostContext(),
                msg,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Refreshes the restart month and the tip's month, then rebinds every alarm row from the list
     * unless edit mode is active or the task tip dialog is showing.
     */
    override fun onResume() {
        super.onResume()
        updateRestartTitle()
        dayTipPreference?.updateCurrentMonth()
        if (!isEditModeActive()) {
            settingsViewModel.alarmList.value
                ?.forEach {
                    val alarmPreference =
                        findPreference(it.id.toString()) as RealmeSwitchPreference?
                    bindAlarmPreference(alarmPreference, it)
                }
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Returning true lets the preference store every new value for both switches.
     */
    override fun onPreferenceChange(
        preference: Preference,
        newValue: Any?
    ): Boolean {
        if ("work_day_switch_pref" == preference?.key) {
        } else if ("holiday_switch_pref" == preference?.key) {
        }
        return true
    }

    /**
     * Inflates settings_preferences, whose keys initView and onPreferenceTreeClick rely on.
     */
    override fun onCreatePreferences(
        savedInstanceState: Bundle?,
        rootKey: String?
    ) {
        AppLog.log.info(TAG, "onCreatePreferences")
        addPreferencesFromResource(R.xml.settings_preferences)
    }

    /**
     * Handled keys stop the click here; any other key falls through to the base class.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        var handled = false

        when (preference?.key) {
            "work_day_switch_pref",
            "holiday_switch_pref" -> handled = true

            "write_list_jump_pref" -> {
                // Runs only while attached. It is refused with a hint while a reminder is running
                // or while skipResults is non-empty. Otherwise it opens WhiteListFragment with
                // bundle_key_page_mode 1; the home list entry opens the same fragment with 0.
                if (context != null) {
                    if (settingsViewModel.isReminderEnabled) {
                        showHint(R.string.wellbeing_main_ongoing_operation)
                    } else if (settingsViewModel.skipResults.isEmpty()) {
                        val builder = LaunchActivity.Builder(context)
                            .setFragmentName(WhiteListFragment::class.java.name)
                        val bundle = Bundle().apply {
                            putInt("bundle_key_page_mode", 1)
                        }
                        builder.setExtras(bundle).start()
                    } else {
                        showHint(R.string.wellbeing_main_tip_active_schedule6)
                    }
                    handled = true
                }
            }

            "home_list_jump_pref" -> {
                // Unlike the entry above, this opens without the reminder or skipResults checks.
                val builder = LaunchActivity.Builder(context)
                    .setFragmentName(WhiteListFragment::class.java.name)
                val bundle = Bundle().apply {
                    putInt("bundle_key_page_mode", 0)
                }
                builder.setExtras(bundle).start()
                handled = true
            }

            "lock_jump_pref" -> {
                // Shows a confirm dialog whose callback does nothing, then returns true at once
                // without consulting the base class.
                val context = requireContext()
                ConfirmDialog.show(
                    context,
                    ConfirmDialog.getDefaultAction(),
                    {},
                    R.string.action_experiencing,
                    R.string.dialog_content_use_app_lock
                )
                return true
            }

            "day_tip_day_pref" -> {
                // Reports the click before opening the share page.
                ActionStatistics.getInstance().reportClickDetail()
                openShareFragment()
                handled = true
            }

            else -> {}
        }

        return handled || super.onPreferenceTreeClick(preference)
    }

    /**
     * Switches straight into edit mode, with no reminder check of its own.
     */
    override fun onEdit() {
        switchMode(
            "model_edit"
        )
    }

    /**
     * canDeleteNow returns true at most once per second, so a double tap cannot delete the
     * selection twice. The count then resets, and the fragment returns to normal mode.
     */
    override fun onDeleteClick() {
        if (canDeleteNow()) {
            settingsViewModel.deleteSelectedAlarms()
            selectedCount = 0
            switchMode(
                "model_normal"
            )
            updateSelectedCountText(selectedCount)
        }
    }

    /**
     * Registers with the fragment as lifecycle owner, so the dispatcher drops the callback when
     * the fragment is destroyed; switchMode toggles whether it is enabled.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        requireActivity().onBackPressedDispatcher.addCallback(
            this, backPressCallback
        )
    }

    /**
     * Rebuilds only the toolbar for the current mode; rows and the bottom menu are left as they
     * are.
     */
    fun refreshMode() {
        changeMode(currentMode)
    }

    /**
     * "All selected" is chosen when selectedCount equals the map size: 3 of 3 gives all_selected,
     * and 2 of 3 gives the plural for 2. A null map never matches, but an empty map with a count
     * of 0 does.
     */
    override fun getSelectedTitle(): String {
        val title: String
        val isSelectAll = selectedCount == settingsViewModel.selectionLiveData.value?.size
        if (isSelectAll) {
            title = resources.getString(R.string.all_selected)
        } else {
            title = resources.getQuantityString(
                R.plurals.wellbeingData_selected1,
                selectedCount,
                selectedCount
            )
        }
        return title
    }

    override fun onCreate(bundle: Bundle?) {
        AppLog.log.info(TAG, "onCreate")
        super.onCreate(bundle)
    }

    override fun getPageTitle(): String {
        return WellBeingApplication.instance.getString(R.string.sleep_early)
    }

    /**
     * elapsedRealtime of the last accepted delete, used by canDeleteNow.
     */
    private var lastDeleteClickTime: Long = 0

    // Allows the delete action at most once per second
    private fun canDeleteNow(): Boolean {
        val currentTime = SystemClock.elapsedRealtime()
        // The gap must be strictly over 1000 ms, so a tap exactly 1000 ms later is refused.
        // elapsedRealtime is monotonic, so changing the wall clock has no effect.
        if (currentTime - lastDeleteClickTime > 1000) {
            lastDeleteClickTime = currentTime
            return true
        }
        return false
    }

    // Allows a hint toast at most once per second
    private fun canShowToast(): Boolean {
        val currentTime = SystemClock.elapsedRealtime()
        // Same strict 1000 ms gap as canDeleteNow, with its own timestamp, so hints and deletes do
        // not block each other.
        if (currentTime - lastToastTime > 1000) {
            lastToastTime = currentTime
            return true
        }
        return false
    }

    /**
     * Always returns false. The new-alarm item is forwarded to the activity, which must implement
     * FragmentInteraction or the cast throws.
     */
    private fun onToolbarItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.app_bar_menu_new -> (activity as FragmentInteraction).onMenuItemSelected(
                item
            )

            R.id.add_widget_item -> WellBeingUtils.addShortcut()

            // Entering edit mode from the toolbar is refused with a hint while a reminder is
            // running.
            R.id.edit_mode -> {
                val isReminderEnable = settingsViewModel.isReminderEnabled
                if (isReminderEnable) {
                    showHint(R.string.wellbeing_main_ongoing_operation)
                } else {
                    switchMode(
                        "model_edit"
                    )
                }
            }

            // Unchecks every editable alarm, resets the count and text, and returns to normal
            // mode.
            R.id.menu_done -> {
                setAllSelected(false)
                selectedCount = 0
                switchMode(
                    "model_normal"
                )
                updateSelectedCountText(selectedCount)
            }

            // Works as a toggle. If not everything is selected, the count is set to the map size,
            // and setAllSelected(true) lowers it by one for each alarm canChangeNow refuses. With
            // 4 entries and 1 refused, the count ends at 3, so a hint is shown and the item stays
            // "select all". If everything was already selected, all rows are cleared and the
            // bottom menu is disabled.
            R.id.select_all -> {
                val selectedList =
                    settingsViewModel.selectionLiveData.value as Map<Long, Boolean>?
                        ?: return false
                if (selectedCount != selectedList.size) {
                    selectedCount = selectedList.size
                    setAllSelected(true)
                    if (selectedCount != selectedList.size) {
                        showHint(R.string.wellbeing_main_tip_active_schedule6)
                    } else {
                        updateSelectAllItem(item, true)
                    }
                    updateSelectedCountText(selectedCount)
                } else {
                    selectedCount = 0
                    setAllSelected(false)
                    setBottomMenuEnabled(false)
                    updateSelectAllItem(item, false)
                    updateSelectedCountText(selectedCount)
                }
            }
        }
        return false
    }

    /**
     * Non-editable alarms are skipped. When selecting, the caller has already set selectedCount to
     * the selection map size, and each editable alarm that canChangeNow refuses takes one off it
     * instead of being checked. For example, 4 entries with 1 outside the window leave
     * selectedCount at 3. The bottom menu is enabled only while the count is above zero.
     */
    private fun setAllSelected(isSelect: Boolean) {
        val settingsAlarmList =
            settingsViewModel.alarmList.value
        if (settingsAlarmList != null) {
            for (alarm in settingsAlarmList) {
                if (!alarm.canEdit()) {
                    continue
                }
                AppLog.log.info(TAG, settingsAlarmList.toString())
                if (isSelect && settingsViewModel.canChangeNow(alarm)) {
                    setAlarmSelected(isSelect, alarm)
                } else {
                    if (isSelect) {
                        selectedCount--
                    } else {
                        // Deselecting unchecks every editable alarm, whatever canChangeNow says.
                        setAlarmSelected(isSelect, alarm)
                    }
                }
            }
            setBottomMenuEnabled(selectedCount > 0)
        }
    }

    /**
     * Sets the row's selection checkbox and writes the same state into the selection map, adding
     * the id if it is absent.
     */
    private fun setAlarmSelected(
        isChecked: Boolean,
        alarm: Alarm
    ) {
        val alarmPreference =
            alarmListCategory?.findPreference("" + alarm.id) as RealmeSwitchPreference?
        alarmPreference?.setChecked(isChecked)
        val idList = settingsViewModel.selectionLiveData.value
        idList?.put(alarm.id, isChecked)
        AppLog.log.info(TAG, "delete select all " + alarm.id)
    }

    /**
     * Sets the on/off switch that mirrors alarm.enable, which is separate from the selection
     * checkbox set by setAlarmSelected.
     */
    private fun setPreferenceChecked(
        isChecked: Boolean,
        preference: RealmeSwitchPreference
    ) {
        preference.setSwitchChecked(isChecked)
    }

    /**
     * Formats the current time as a four-digit year, a dash and a two-digit month in the default
     * locale, and uses that as the restart popup title.
     */
    private fun updateRestartTitle() {
        val now = System.currentTimeMillis()
        val format =
            SimpleDateFormat("yyyy-MM", Locale.getDefault())
        val monthStr = format.format(Date(now))
        if (restartTimesPreference != null) {
            restartTimesPreference?.setPopupTitle(monthStr)
        }
    }

    /**
     * Shows the plural "selected" text for the given count in selectCountView.
     */
    private fun updateSelectedCountText(selectedCount: Int) {
        selectCountView.text = resources
            .getQuantityString(R.plurals.wellbeingData_selected_10, selectedCount, selectedCount)
    }

    private fun setBackCallbackEnabled(enabled: Boolean) {
        backPressCallback.isEnabled = enabled
    }

    /**
     * Both callers in switchMode pass false, so the count view is hidden on every mode switch.
     */
    private fun setBottomTipVisible(visible: Boolean) {
        if (visible) {
            selectCountView?.visibility = View.VISIBLE
        } else {
            selectCountView?.visibility = View.GONE
        }
    }

    /**
     * Does nothing for a null row. Otherwise it sets the time range and switch, and sets the
     * summary only when a context, a repeat value and a description pair all exist.
     */
    private fun bindAlarmPreference(
        alarmItem: RealmeSwitchPreference?,
        alarm: Alarm
    ) {
        alarmItem?.let {
            AlarmUtils.setTimeRangeText(Date(alarm.start), Date(alarm.end), it)

            setPreferenceChecked(alarm.enable, it)

            val context = context

            if (context != null) {
                val repeat = alarm.repeat
                if (repeat != null) {
                    val pair = RepeatDays.describeRepeat(context, repeat, alarm.holidayJump)
                    pair?.let { repeatPair ->
                        it.summary = repeatPair.first
                    }
                }
            }
        }
    }

    /**
     * Turns the switch back off; used when the create-task tip is dismissed without confirming.
     */
    private fun uncheckPreference(preference: RealmeSwitchPreference?) {
        preference?.setSwitchChecked(false)
    }


    /**
     * Applies the mode to the row of every listed alarm; return@forEach skips alarms with no row
     * and goes on to the next.
     */
    private fun updateAlarmPreferencesMode(
        alarmListCategory: COUIPreferenceCategory,
        mode: String
    ) {
        val settingsAlarmList =
            settingsViewModel.alarmList.value
        settingsAlarmList?.forEach {
            AppLog.log.info(TAG, it.toString())
            val alarmPreference =
                alarmListCategory.findPreference(it.id.toString()) as RealmeSwitchPreference?
            if (alarmPreference == null) {
                return@forEach
            }

            alarmPreference.setMode(mode)
        }
    }

    /**
     * Clears the menu, then inflates either the edit menu or the normal menu. In normal mode the
     * edit item is visible unless the category has zero rows; with a null category the comparison
     * is null != 0, so the item is visible.
     */
    private fun changeMode(mode: String) {
        AppLog.log.info(TAG, "changeMode:$mode")
        when (mode) {
            "model_edit" -> {
                toolbar?.menu?.clear()
                initEditToolbar(toolbar)
            }

            "model_normal" -> {
                toolbar?.menu?.clear()
                initToolbar(toolbar)
                toolbar?.menu?.findItem(R.id.edit_mode)?.isVisible = alarmListCategory?.preferenceCount != 0
            }
        }
    }

    /**
     * Flips the item's title, checked state and icon together, so it reads "deselect all" exactly
     * when everything is selected.
     */
    private fun updateSelectAllItem(
        item: MenuItem,
        isSelect: Boolean
    ) {
        item.setTitle(if (isSelect) R.string.deselect_all else R.string.select_all)
        item.setChecked(isSelect)
        item.setIcon(
            if (isSelect) R.drawable.card_select_all else R.drawable.card_select_all_unselect
        )
    }

    /**
     * Entering edit mode rebuilds the toolbar before switching rows, shows the bottom menu and
     * zeroes the count text. Leaving it switches rows first and hides the bottom menu. With a null
     * category only currentMode and the back callback change. The callback is enabled exactly when
     * the new mode is edit.
     */
    private fun switchMode(mode: String) {
        if (mode == "model_edit") {
            alarmListCategory?.run {
                changeMode(mode)
                updateAlarmPreferencesMode(this, mode)
                showBottomMenu()
                setBottomTipVisible(false)
                updateSelectedCountText(
                    0
                )
            }
        } else if (mode == "model_normal") {
            alarmListCategory?.run {
                updateAlarmPreferencesMode(this, mode)
                changeMode(mode)
                hideBottomMenu()
                setBottomTipVisible(false)
            }
        }
        currentMode = mode

        val isEditMode = mode == "model_edit"
        this.setBackCallbackEnabled(isEditMode)
    }

    /**
     * Rebuilds the normal options menu with the edit item visible, whatever currentMode is, and
     * reattaches the click handler. It assumes the toolbar is non-null.
     */
    private fun showEditMenu() {
        toolbar.menu.clear()
        toolbar.inflateMenu(R.menu.settings_options_menu)
        val item = toolbar.menu.findItem(R.id.edit_mode)
        item.isVisible = true
        toolbar.setOnMenuItemClickListener { item ->
            onToolbarItemClick(item)
        }
    }

    /**
     * Same rebuild as showEditMenu, but with the edit item hidden.
     */
    private fun showNormalMenu() {
        toolbar.menu.clear()
        toolbar.inflateMenu(R.menu.settings_options_menu)
        val item = toolbar.menu.findItem(R.id.edit_mode)
        item.isVisible = false
        toolbar.setOnMenuItemClickListener { item ->
            onToolbarItemClick(item)
        }
    }

    /**
     * Updates alarm.enable from the switch at once, then hands switchAlarm a block that restores
     * the old value and, 200 ms later via the switch view, resets the switch. If the switch view
     * is null, only the field is restored.
     */
    private fun onAlarmSwitchToggled(
        alarm: Alarm,
        preference: RealmeSwitchPreference
    ) {
        val originalEnable = alarm.enable
        alarm.enable = preference.getSwitchChecked()
        settingsViewModel.switchAlarm(alarm) {
            alarm.enable = originalEnable
            val switchWidget = preference.getSwitchView()
            switchWidget?.postDelayed(
                { preference.setSwitchChecked(originalEnable) },
                200
            )
        }
        AppLog.log.debug(TAG, "on Switch click " + alarm.enable)
    }

    /**
     * Builds a row with the application context. Its key is the id string, which every later
     * lookup depends on. The holiday jump flag is cleared on the alarm itself when the feature is
     * unsupported. Only editable alarms get this fragment as callback, and any stored selection
     * state is restored silently from the map.
     */
    private fun createAlarmPreference(alarm: Alarm): Preference {
        val alarmItem = RealmeSwitchPreference(
            WellBeingApplication.instance,
            null
        )
        AlarmUtils.setTimeRangeText(Date(alarm.start), Date(alarm.end), alarmItem)
        AppLog.log.info(TAG, "getAlarmItem:" + alarm.alarmName)
        if (!FeatureUtils.isHolidayJumpSupported()) {
            alarm.holidayJump = false
        }

        alarmItem.setItem(alarm.alarmName, alarm.canEdit(), alarm.sortFlag)
        alarmItem.key = "" + alarm.id
        setPreferenceChecked(alarm.enable, alarmItem)
        alarmItem.setMode(currentMode)
        if (alarm.canEdit()) {
            alarmItem.setCallback(this)
        }
        val checkedMap =
            settingsViewModel.selectionLiveData.value as MutableMap<Long, Boolean>?
        if (checkedMap != null) {
            val checked = checkedMap[alarm.id]
            checked?.let {
                alarmItem.setCheckedSilently(it)
            }
        }
        alarmItem.let {
            val context = it.context

            if (context != null) {
                val pair = RepeatDays.describeRepeat(context, alarm.repeat, alarm.holidayJump)
                pair?.let {
                    alarmItem.summary = pair.first
                }
            }
        }
        // Clicks are refused with a hint while a reminder is running or when canChangeNow refuses
        // the alarm. In edit mode, only editable alarms toggle their checkbox. Returning
        // false leaves the click unconsumed.
        alarmItem.setOnPreferenceClickListener(
            fun(
                preference: Preference
            ): Boolean {
                if (settingsViewModel.isReminderEnabled) {
                    showHint(R.string.wellbeing_main_ongoing_operation)
                } else {
                    if (settingsViewModel.canChangeNow(
                            alarm
                        )
                    ) {
                        if (currentMode == "model_normal") {
                            AppLog.log.info(TAG, "go to task fragment $alarm")
                            // In normal mode the click publishes the alarm id as editAlarmId on
                            // the shared view model.
                            mainViewModel.editAlarmId.value = alarm.id
                        }
                        AppLog.log.info(
                            TAG,
                            "setOnPreferenceClickListener--> " + alarm.alarmName + ", " + alarm.canEdit() + ", " + currentMode
                        )
                        if (currentMode == "model_edit" && alarm.canEdit()) {
                            alarmItem.toggleChecked()
                        }
                    } else {
                        showHint(R.string.wellbeing_main_tip_active_schedule6)
                    }
                }
                return false
            }
        )
        // A switch tap first shows the task tip. Confirming applies the toggle through
        // onAlarmSwitchToggled; cancelling turns the switch off again.
        alarmItem.setSwitchClickListener { view ->
            TaskTipDialog.showCreateTaskTip(
                view.context,
                { onAlarmSwitchToggled(alarm, alarmItem) },
                { uncheckPreference(alarmItem) }
            )
        }

        alarmItem.setCheckBoxClickListener(
            {
                // Moves the count by one according to the checkbox's new state. With a map of 3
                // and two rows already checked, checking the third gives 3, so the select-all item
                // flips to "deselect all". The map entry is written last.
                val checkBox = it as CheckBox
                if (checkBox.isChecked) {
                    selectedCount++
                } else {
                    selectedCount--
                }

                updateSelectedCountText(selectedCount)
                setBottomMenuEnabled(selectedCount > 0)

                val item = toolbar.menu.findItem(R.id.select_all)
                if (item != null) {
                    val isSelect =
                        selectedCount == settingsViewModel.selectionLiveData
                            .value?.size
                    updateSelectAllItem(item, isSelect)
                }

                val map =
                    settingsViewModel.selectionLiveData.value as
                            MutableMap<Long, Boolean>?
                map?.put(alarm.id, checkBox.isChecked)
            }
        )
        // Applies the same two refusals as the click listener, each with its hint. Only when
        // canChangeNow accepts the alarm and no reminder is running does the row report that it
        // can be modified.
        alarmItem.setCanModifyChecker(object : PreferenceClickListener {
            override fun canModify(): Boolean {
                val canModify: Boolean
                if (settingsViewModel.isReminderEnabled) {
                    showHint(R.string.wellbeing_main_ongoing_operation)
                    canModify = false
                } else {
                    canModify = if (settingsViewModel.canChangeNow(
                            alarm
                        )
                    ) {
                        true
                    } else {
                        showHint(R.string.wellbeing_main_tip_active_schedule6)
                        false
                    }
                }
                return canModify
            }
        })

        return alarmItem
    }

    /**
     * Opens ShareFragment through LaunchActivity with no extras.
     */
    private fun openShareFragment() {
        LaunchActivity.Builder(context)
            .setFragmentName(ShareFragment::class.java.getName())
            .start()
    }

    /**
     * Callers clear the menu first. This inflates the edit menu, sets a back-arrow navigation icon
     * and removes the title.
     */
    private fun initEditToolbar(toolbar: COUIToolbar?) {
        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.settings_edit_menu)
            toolbar.setOnMenuItemClickListener { item ->
                onToolbarItemClick(item)
            }
            toolbar.setNavigationIcon(R.drawable.coui_back_arrow)
            toolbar.setTitle(null)
        }
    }

    companion object {
        /**
         * Log tag used by every AppLog call in this class.
         */
        private const val TAG = "Settings"
    }
}
