// Stand-in for the vendor UI library's bottom-sheet dialog: a material BottomSheetDialog whose sheet
// colour can be set and which asks, as each touch starts, whether the sheet may be dragged.
package com.garberex.appcompat.panel

import android.content.Context
import android.content.res.ColorStateList
import android.view.MotionEvent
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class PanelDialog(context: Context, theme: Int) : BottomSheetDialog(context, theme) {
    internal var dragCheck: (() -> Boolean)? = null

    // Sets the colour of the sheet.
    fun setSheetColor(color: Int) {
        findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.backgroundTintList =
            ColorStateList.valueOf(color)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val check = dragCheck
        if (ev.actionMasked == MotionEvent.ACTION_DOWN && check != null) {
            behavior.isDraggable = check()
        }
        return super.dispatchTouchEvent(ev)
    }
}
