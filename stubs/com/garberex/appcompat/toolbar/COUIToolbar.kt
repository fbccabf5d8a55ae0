// Stand-in for the vendor UI library's toolbar: a material toolbar (an androidx Toolbar) that can
// centre its title.
package com.garberex.appcompat.toolbar

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.MaterialToolbar

class COUIToolbar(context: Context, attrs: AttributeSet?) : MaterialToolbar(context, attrs) {

    fun setIsTitleCenterStyle(center: Boolean) {
        isTitleCentered = center
    }
}
