// Stand-in for the vendor UI library's switch: an androidx SwitchCompat.
package com.garberex.appcompat.couiswitch

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

class COUISwitch(context: Context, attrs: AttributeSet?) : SwitchCompat(context, attrs)
