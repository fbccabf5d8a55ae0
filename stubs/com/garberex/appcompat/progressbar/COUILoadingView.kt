// Stand-in for the vendor UI library's loading view: an indeterminate framework ProgressBar.
package com.garberex.appcompat.progressbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class COUILoadingView(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs)
