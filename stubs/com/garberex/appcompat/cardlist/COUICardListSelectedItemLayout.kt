// Stand-in for the vendor UI library's card-list item layout: a LinearLayout that shows whether
// its item is selected by laying the theme's highlight colour over it.
package com.garberex.appcompat.cardlist

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import app.color.ColorUtils

class COUICardListSelectedItemLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    fun setIsSelected(selected: Boolean) {
        isSelected = selected
        foreground = if (selected) {
            ColorDrawable(ColorUtils.resolveColor(context, android.R.attr.colorControlHighlight))
        } else {
            null
        }
    }
}
