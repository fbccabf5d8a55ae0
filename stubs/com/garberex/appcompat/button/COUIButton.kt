// Stand-in for the vendor UI library's button: an androidx AppCompatButton.
package com.garberex.appcompat.button

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class COUIButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)
