// Stand-in for the vendor UI library's number picker: the framework NumberPicker.
package com.garberex.appcompat.picker

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

class COUINumberPicker(context: Context, attrs: AttributeSet?) : NumberPicker(context, attrs)
