// Stand-in for the vendor UI library's panel page: the fragment a PanelDialogFragment shows, with a
// drag handle, a title bar (a COUIToolbar over a divider) and a container for the page's own fragment.
package com.garberex.appcompat.panel

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.garberex.appcompat.toolbar.COUIToolbar
import com.lanmenix.wellbeing.R

open class PanelFragment : Fragment() {

    // The title bar: the panel's toolbar over a divider line.
    class PanelBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
        fun setDividerVisibility(visible: Boolean) {
            findViewById<View>(R.id.coui_panel_divider).visibility = if (visible) VISIBLE else GONE
        }
    }

    // Asked as each touch starts whether the sheet may be dragged.
    internal var dragIntercept: (() -> Boolean)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.coui_panel_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    // Id of the container for the page's own fragment.
    fun containerId(): Int = R.id.coui_panel_container

    // The drag handle.
    fun dragHandle(): View = requireView().findViewById(R.id.coui_panel_drag_handle)

    fun panelBar(): PanelBar = requireView().findViewById(R.id.coui_panel_bar)

    fun toolbar(): COUIToolbar = panelBar().getChildAt(0) as COUIToolbar

    // Makes the given toolbar the panel's toolbar, in place of the current one.
    fun replaceToolbar(toolbar: COUIToolbar) {
        val current = toolbar()
        if (toolbar !== current) {
            panelBar().removeView(current)
            panelBar().addView(toolbar, 0)
        }
    }

    // Key listener of the panel's dialog.
    fun setDialogKeyListener(listener: DialogInterface.OnKeyListener) {
        (parentFragment as? DialogFragment)?.dialog?.setOnKeyListener(listener)
    }

    fun setDragIntercept(intercept: () -> Boolean) {
        dragIntercept = intercept
    }

    // Called when the view is created, to set it up.
    open fun initView(view: View?) {}

    // Called when the panel's dialog has been shown.
    open fun onShown(shown: Boolean?) {}
}
