// Stand-in for the vendor UI library's tip popup: a PopupWindow showing a short text in a rounded
// dark bubble below an anchor view. The app uses only tip type 1, this bubble.
package app.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

class TipPopup(context: Context, @Suppress("UNUSED_PARAMETER") type: Int) : PopupWindow(context) {
    private val textView = TextView(context)

    // A cancelable popup is dismissed by a touch outside it or by back.
    var isCancelable: Boolean = false
        set(value) {
            field = value
            isOutsideTouchable = value
            isFocusable = value
        }

    init {
        val density = context.resources.displayMetrics.density
        val padding = (12 * density).toInt()
        textView.setPadding(padding, padding, padding, padding)
        textView.setTextColor(Color.WHITE)
        textView.maxWidth = (280 * density).toInt()
        contentView = textView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(GradientDrawable().apply {
            cornerRadius = 8 * density
            setColor(0xE6333333.toInt())
        })
    }

    fun setContent(text: CharSequence?) {
        textView.text = text
    }

    fun setTipText(text: CharSequence?) {
        setContent(text)
    }

    fun setAutoDismiss(autoDismiss: Boolean) {
        isCancelable = autoDismiss
    }

    fun showAt(anchor: View?) {
        if (anchor != null) {
            showAsDropDown(anchor)
        }
    }
}
