// Stand-in for the vendor UI library's link span: a ClickableSpan drawn in the theme's primary
// colour that runs the action it is given when clicked.
package clickable

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.color.ColorUtils

class ClickableLinkSpan(private val context: Context) : ClickableSpan() {
    private var action: (() -> Unit)? = null

    fun setAction(action: () -> Unit) {
        this.action = action
    }

    override fun onClick(widget: View) {
        action?.invoke()
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = ColorUtils.resolveColor(context, androidx.appcompat.R.attr.colorPrimary)
        ds.isUnderlineText = false
    }
}
