/*
 * Drives one card-list row that shows either a switch or a selection checkbox, depending on a mode
 * string set by setMode. "model_normal" shows the enabled switch, while "model_edit" shows the
 * checkbox for editable items and a disabled switch for the others. The row keeps its own xChecked
 * and xSwitchChecked state, and onBindViewHolder looks the views up again on each bind and copies
 * that state into them; the setters also push it into any views already bound. Clicks and long
 * clicks ask the PreferenceClickListener set by setCanModifyChecker, which must be set before any
 * click, and on approval update the stored state and then call the caller's listeners and
 * callback.
 */
package com.lanmenix.wellbeing.features.preference

import logging.AppLog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import app.settings.PreferenceClickListener
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout
import com.garberex.appcompat.couiswitch.COUISwitch
import com.garberex.appcompat.preference.COUIPreference
import com.lanmenix.wellbeing.R

class RealmeSwitchPreference(context: Context?, attrs: AttributeSet?) : COUIPreference(context, attrs) {

    private var xName: String? = null
    private var xIconIndex: Int = 0
    private var xEditable: Boolean = true
    private var xMode: String = "model_normal"
    private var iconView: ImageView? = null
    private var switchView: COUISwitch? = null
    private var iconResIds:Array<Int> = arrayOf<Int>(R.drawable.earbuds_dots,R.drawable.switch_item_icon)
    private var itemLayout: COUICardListSelectedItemLayout? = null
    /**
     * State of the edit-mode checkbox, kept here so it survives view recycling and is copied into
     * the checkbox on each bind.
     */
    private var xChecked: Boolean = false
    /**
     * State of the switch, kept apart from xChecked so the two can differ.
     */
    private var xSwitchChecked: Boolean = false
    private var mCallback: ModelEditCallback? = null
    private var mCanModifyChecker: PreferenceClickListener? = null
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)

    }
    override fun setSummary(summary: CharSequence?) {
        super.setSummary(summary)
    }

    private var mNameView: TextView? = null
    private var mTitleView: TextView? = null
    private var mSummaryView: TextView? = null
    private var mCheckBox: CheckBox? = null
    private var mSwitchClickListener: View.OnClickListener? = null
    private var mCheckBoxClickListener: View.OnClickListener? = null

    init {
        layoutResource = R.layout.preference_switch_with_check
        layoutResource = R.layout.preference_switch_with_check
    }

    fun setChecked(checked: Boolean) {
        xChecked = checked
        mCheckBox?.isChecked = checked
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        if (holder == null) {
            return
        }
        // The row's root view is cast to the card-list layout, so the layout resource must use it
        // as its root; its selected look is cleared on every bind.
        itemLayout = holder.itemView as COUICardListSelectedItemLayout?
        itemLayout?.setIsSelected(false)
        switchView  = holder.findViewById(R.id.switchWidget) as COUISwitch
        mTitleView = holder.findViewById(R.id.titleInEdit) as TextView

        mSummaryView = holder.findViewById(R.id.summaryInEdit) as TextView
        mCheckBox = holder.findViewById(R.id.checkBox) as CheckBox
        iconView = holder.findViewById(R.id.icon) as ImageView
        mNameView = holder.findViewById(R.id.item_name) as TextView
        // Listeners are set again on each bind because the holder's views may have belonged to
        // another row.
        this.mCheckBox?.setOnClickListener(View.OnClickListener { view -> onCheckBoxClicked(view) })
        this.mCheckBox?.isChecked=getChecked()
        switchView?.isChecked = getSwitchChecked()
        mTitleView?.text = summary
        mSummaryView?.text = title
        this.mNameView?.text = xName
        AppLog.d("RealmeSwitchPref", "data: ${summary}, ${title}, $xName, $xMode, $xEditable")
        switchView?.setOnClickListener(View.OnClickListener { view -> onSwitchClicked(view) })
          // Long press is only wired for editable items; onCheckBoxLongClicked decides per mode
          // what it does.
          if (this.xEditable) {
              holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                  override fun onLongClick(view: View): Boolean {
                      return onCheckBoxLongClicked(this@RealmeSwitchPreference, view)
                  }
              })
        } else {
              // A recycled row may still hold an editable item's listener.
              holder.itemView.setOnLongClickListener(null)
        }
        // A mode other than the two named strings leaves the visibility from the layout or the
        // last bind unchanged.
        if ("model_normal" == this.xMode) {
            this.mCheckBox?.visibility = View.GONE
            this.switchView?.visibility = View.VISIBLE
            this.switchView?.isEnabled = true
        } else if ("model_edit" == this.xMode) {
            if (!this.xEditable) {
                this.mCheckBox?.visibility = View.GONE
                this.switchView?.visibility = View.VISIBLE
                this.switchView?.isEnabled = false
            } else {
                this.mCheckBox?.visibility = View.VISIBLE
                this.switchView?.visibility = View.GONE
            }
        }
        // An index of 10 or one past the icon list hides the icon.
        if ((xIconIndex != 10) && (xIconIndex < iconResIds.size)) {
            iconView?.setImageResource(iconResIds.get(xIconIndex))
            iconView?.visibility = View.VISIBLE
        } else {
            iconView?.visibility = View.GONE
        }
    }

    /**
     * The click has already flipped the checkbox view. So when modification is refused, the view
     * is reset to the stored xChecked. setCanModifyChecker must be called before the first click,
     * or the !! throws.
     */
    private fun onCheckBoxClicked(view: View) {
        if ("model_edit" == this.xMode && !this.xEditable) {
            return
        }
        if (this.mCanModifyChecker!!.canModify()) {
            // The stored state flips before the listener runs, so a listener reading getChecked()
            // sees the new value.
            this.xChecked = !this.xChecked
            this.mCheckBoxClickListener?.onClick(view)
        } else {
            this.mCheckBox?.isChecked = this.xChecked
        }
    }

    /**
     * Mirrors onCheckBoxClicked for the switch: on refusal the switch view is reset to
     * xSwitchChecked, and the !! throws when setCanModifyChecker was never called.
     */
    private fun onSwitchClicked(view: View) {
        if ("model_edit" == this.xMode && !this.xEditable) {
            return
        }
        if (mCanModifyChecker!!.canModify()) {
            // Flipping before notifying lets the listener read the new value through
            // getSwitchChecked().
            xSwitchChecked = !xSwitchChecked
            mSwitchClickListener?.onClick(view)
        } else {
            switchView?.isChecked = xSwitchChecked
        }
    }

    /**
     * Applies the mode to views already bound; onBindViewHolder applies it again on the next bind.
     */
    fun setMode(mode: String) {
        xMode = mode
        if ("model_normal" == mode) {
            mCheckBox?.visibility = View.GONE
            switchView?.visibility = View.VISIBLE
        } else if (xEditable && "model_edit" == mode) {
            mCheckBox?.visibility = View.VISIBLE
            switchView?.visibility = View.GONE
        }
        switchView?.isEnabled = mode == "model_normal"
    }

    /**
     * Returns the checker's answer, so the long press counts as handled whenever modification is
     * allowed, even in edit mode where nothing changes. Only in normal mode does it flip xChecked,
     * sync the hidden checkbox, call onEdit and then the checkbox listener; for example xChecked
     * false becomes true before onEdit runs.
     */
    private fun onCheckBoxLongClicked(preference: RealmeSwitchPreference, view: View): Boolean {
        val checkCanModifyAlarmState = preference.mCanModifyChecker!!.canModify()
        if (checkCanModifyAlarmState && "model_normal" == preference.xMode) {
            preference.xChecked = !preference.xChecked
            preference.mCheckBox?.isChecked = preference.xChecked
            preference.mCallback?.onEdit()
            preference.mCheckBoxClickListener?.onClick(preference.mCheckBox)
        }
        return checkCanModifyAlarmState
    }

    fun setSwitchChecked(checked: Boolean) {
        xSwitchChecked = checked
        switchView?.isChecked = checked
    }

    fun getSwitchChecked(): Boolean {
        return xSwitchChecked
    }

    fun getChecked(): Boolean {
        return xChecked
    }

    fun getSwitchView(): COUISwitch? {
        return switchView
    }

    /**
     * Flips the checkbox state without asking the modify checker, and only in edit mode; the
     * listener gets mCheckBox, which is null before the first bind.
     */
    fun toggleChecked() {
        if ("model_edit" == xMode) {
            xChecked = !xChecked
            mCheckBox?.isChecked = xChecked
            mCheckBoxClickListener?.onClick(mCheckBox)
        }
    }

    /**
     * Only the name view changes now; the editable flag and the icon index take effect at the next
     * bind.
     */
    fun setItem(name: String, editable: Boolean, iconIndex: Int) {
        xEditable = editable
        xName = name
        xIconIndex = iconIndex
        mNameView?.text = name
    }

    interface ModelEditCallback {
        fun onEdit()
    }

    fun setCanModifyChecker(checkCanModifyAlarm: PreferenceClickListener) {
        mCanModifyChecker = checkCanModifyAlarm
    }

    /**
     * Stores the state without touching the checkbox or its listener; the view catches up at the
     * next bind.
     */
    fun setCheckedSilently(checked: Boolean) {
        xChecked = checked
    }

    fun setCheckBoxClickListener(onClickListener: View.OnClickListener) {
        mCheckBoxClickListener = onClickListener
    }

    fun setCallback(callback: ModelEditCallback?) {
        mCallback = callback
    }

    fun setSwitchClickListener(onClickListener: View.OnClickListener) {
        mSwitchClickListener = onClickListener
    }

    /**
     * Replaces the stored switch, but the next onBindViewHolder overwrites it with the view found
     * in the holder.
     */
    fun setSwitchView(switchView: COUISwitch?) {
        this.switchView = switchView
    }

}
