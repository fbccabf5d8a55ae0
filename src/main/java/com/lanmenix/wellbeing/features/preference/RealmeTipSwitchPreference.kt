/*
 * A switch preference with an optional info icon beside it. The tip text and whether the icon
 * shows come from styled attributes read once in init. Each bind sets the icon's visibility and
 * click listener, and a click shows or hides a single popup that is created lazily and then
 * reused.
 */
package com.lanmenix.wellbeing.features.preference

import logging.AppLog
import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreference
import com.lanmenix.wellbeing.R
import androidx.core.content.res.TypedArrayUtils
import app.popup.TipPopup

class RealmeTipSwitchPreference(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
    SwitchPreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Each secondary constructor sets the tip layout after the init block has run; calling the
     * four-argument constructor directly keeps whatever layout the base class picked.
     */
    constructor(context: Context) : this(context, null) {
        setLayoutResource(R.layout.preference_tip_switch)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
        setLayoutResource(R.layout.preference_tip_switch)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0) {
        setLayoutResource(R.layout.preference_tip_switch)
    }

    private val logTag = "RealmeTipSwitchPreference"

    private var tipText: CharSequence? = ""
    private var tipVisible: Boolean = false
    private var tipPopup: TipPopup? = null

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.RealmeTipSwitchPreferenceStyle,
            defStyleAttr,
            0
        )
        // Both attributes are optional: the text can come back null, and the icon defaults to
        // hidden.
        tipText = TypedArrayUtils.getText(typedArray, R.styleable.RealmeTipSwitchPreferenceStyle_tipText, 0)
        tipVisible = TypedArrayUtils.getBoolean(typedArray, R.styleable.RealmeTipSwitchPreferenceStyle_showTipIcon, 0, false)
        // Recycled right after reading, because the typed array must not be used afterwards.
        typedArray.recycle()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        bindTipIcon(holder)
    }

    private fun bindTipIcon(holder: PreferenceViewHolder?) {
        if (holder == null) return
        (holder.findViewById(R.id.tip_icon) as ImageView).apply {
            visibility = if (tipVisible)
                View.VISIBLE else
                View.GONE
            setOnClickListener {
                onTipIconClicked(this)
            }
        }
    }

    private fun onTipIconClicked(icon: ImageView) {
        showTip(icon, tipText)
    }

    private fun showTip(anchorView: ImageView, text: CharSequence?) {
        AppLog.d(logTag, "showTipPop")
        // Created on the first tap only; later taps reuse the same popup.
        if (tipPopup == null) {
            tipPopup = TipPopup(context, 1).apply {
                setTipText(SpannableString(text))
                setAutoDismiss(true)
            }
        }
        tipPopup?.let {
            // A tap while the popup is showing dismisses it, so the icon toggles the tip; the text
            // is set again before each show.
            if (!it.isShowing) {
                it.setTipText(text)
                it.showAt(anchorView)
            } else {
                it.dismiss()
            }
        }

    }

}
