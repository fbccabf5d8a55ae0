/*
 * A preference row showing a title and a restart-count text, plus a label that toggles a tip
 * popup. Setters called before the row is bound keep their text in pending fields.
 * onBindViewHolder looks up the views, applies those pending values and wires the label tap. After
 * binding, the setters write to the views directly. The popup is built on the first tap, reused
 * afterwards, and dismissed on detach.
 */
package com.lanmenix.wellbeing.features.preference

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import app.popup.TipPopup
import com.garberex.appcompat.preference.COUIPreference
import com.lanmenix.wellbeing.R

class CurrentRestartTimesPreference : COUIPreference {

    constructor(context: Context) : super(context) {
        layoutResource = R.layout.preference_current_restart_times
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        layoutResource = R.layout.preference_current_restart_times
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr) {
        layoutResource = R.layout.preference_current_restart_times
    }

    private var timesView: TextView? = null

    /**
     * In Kotlin the init block runs after the super call and before each constructor body, so the
     * layout is assigned twice with the same resource.
     */
    init {
        layoutResource = R.layout.preference_current_restart_times
    }

    private var titleView: TextView? = null
    private var pendingTimesText: String? = null
    private var pendingTitle: String? = null

    private var popup: TipPopup? = null

    fun setPopupTitle(title: String) {
        if (titleView != null) {
            titleView?.text = title
        } else {
            pendingTitle = title
        }
    }

    fun setRestartTimes(times: Int) {
        // getQuantityString picks the plural form that matches times and formats the number into
        // it, so 1 and 5 can get different wording.
        val text = context.resources.getQuantityString(
            R.plurals.preference_current_restart_times,
            times,
            times
        )

        // Checks titleView rather than timesView because both are looked up together when bound.
        if (titleView != null) {
            timesView?.text = text
        } else {
            pendingTimesText = text
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        // Views are looked up on every bind because the holder may be a recycled view; the pending
        // text is then applied to whichever views were found.
        titleView = holder?.findViewById(R.id.title) as TextView?
        timesView = holder?.findViewById(R.id.tv_current_restart_times) as TextView?
        val labelView: View? = holder?.findViewById(R.id.tv_restart_times_label)
        pendingTimesText?.let {
            timesView?.text = it
        }
        pendingTitle?.let {
            titleView?.text = it
        }
        labelView?.setOnClickListener {
            showTipOnClick(this, it)
        }
    }

    private fun showTipOnClick(
        currentRestartTimesPreference: CurrentRestartTimesPreference,
        anchorView: View?
    ) {
        val msg =
            currentRestartTimesPreference.context.getString(R.string.ods_msg_restart_times)
        currentRestartTimesPreference.showTipPopup(anchorView, msg)
    }

    /**
     * The first tap builds the popup with the message. Later taps show it with fresh content if
     * hidden or dismiss it if showing, so the label works as a toggle.
     */
    private fun showTipPopup(view: View?, messageText: CharSequence) {
        if (popup == null) {
            popup = TipPopup(context, 1).apply {
                setContent(SpannableString(messageText))
                isCancelable = true
            }
        }

        popup?.let { popup ->
            if (!popup.isShowing) {
                popup.setContent(messageText)
                popup.showAt(view)
            } else {
                popup.dismiss()
            }
        }

    }

    /**
     * Any open popup is dismissed before the superclass onDetached() runs.
     */
    override fun onDetached() {
        popup?.dismiss()
        super.onDetached()
    }
}
