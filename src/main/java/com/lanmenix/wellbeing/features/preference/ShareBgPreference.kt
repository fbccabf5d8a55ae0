/*
 * A preference row showing a share message and a share button. Each bind finds the message view,
 * fills it with a random entry from the share_msg string array and wires the button to
 * clickListener. That listener is read at click time, so it can be set before or after binding.
 */
package com.lanmenix.wellbeing.features.preference

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.lanmenix.wellbeing.R

class ShareBgPreference : Preference {

    var clickListener: View.OnClickListener? = null
    private var messageView: TextView? = null
    private var shareView: View? = null

    fun getMessageView(): TextView? {
        return messageView
    }

    fun setShareView(shareView: View?) {
        this.shareView = shareView
    }

    fun setIconView(iconView: View?) {

    }

    fun setMessageView(messageView: TextView?) {
        this.messageView = messageView
    }

    fun setTitleView(titleView: TextView?) {

    }

    constructor(context: Context) : super(context) {
        layoutResource = R.layout.preference_share_bg
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        layoutResource = R.layout.preference_share_bg
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        layoutResource = R.layout.preference_share_bg
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        if (holder != null) {
            setIconView(holder.findViewById(R.id.share_icon))
            setMessageView(holder.findViewById(R.id.share_msg) as TextView)
            setTitleView(holder.findViewById(R.id.share_title) as TextView)
            this.let {
                // The message is picked again at every bind, so a rebound row can show a different
                // one; the array must be non-empty, as random() on an empty range throws.
                context?.resources?.getStringArray(R.array.share_msg)?.let { array ->
                    it.messageView?.text =
                        array[(0 until array.size).random()]
                }
            }
            setShareView(holder.findViewById(R.id.share_btn))
        }
        // Reattaches the handler to the share view on every bind.
        shareView?.setOnClickListener {
                onShareClicked(it)
            }
    }

    private fun onShareClicked(view: View) {
        // Does nothing while clickListener is null.
        clickListener?.onClick(view)
    }

}
