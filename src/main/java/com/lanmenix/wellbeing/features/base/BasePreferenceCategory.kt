/*
 * Gives each preference a card background that depends on where it sits among its parent's
 * preferences. onBindViewHolder counts the parent's children and finds this item's index. A lone
 * item gets a full card. Otherwise the first item gets a top card, the last a bottom card and any
 * other a middle card.
 */
package com.lanmenix.wellbeing.features.base

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.preference.COUIPreference
import com.lanmenix.wellbeing.R
import logging.AppLog

open class BasePreferenceCategory(context: Context, attributeSet: AttributeSet) :
        COUIPreference(context, attributeSet) {

    // Gives the item a card background that fits its place in the parent group.
    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        // With no parent the count is 0, and the background is left as the default bind set it.
        val count = this.parent?.preferenceCount ?: 0
        AppLog.info("BasePreferenceCategory", "onbind: count $count, ")
        if (count <= 0) {
            return
        }
        // A single item is both first and last, so it takes the full card and not a top or bottom
        // one.
        if (count == 1) {
            holder?.itemView?.background = context.getDrawable(R.drawable.coui_preferrence_card_background)
            return
        }
        // The place in the parent group, not in the whole list.
        val position = (0 until count).indexOfFirst { this.parent?.getPreference(it) == this }
        AppLog.info("BasePreferenceCategory", "onbind: count $count, $position, ${holder?.bindingAdapterPosition}")
        // With count 3, index 0 gets the top card, 2 the bottom and 1 the middle; with count 2 no
        // middle card is used. An index of -1 (not found) falls to the middle card.
        if (position == 0) {
            holder?.itemView?.background = context.getDrawable(R.drawable.coui_preferrence_top_card_background)
        } else if (position == count - 1) {
            holder?.itemView?.background = context.getDrawable(R.drawable.coui_preferrence_bottom_card_background)
        } else {
            holder?.itemView?.background = context.getDrawable(R.drawable.coui_preferrence_middle_card_background)
        }
    }
}
