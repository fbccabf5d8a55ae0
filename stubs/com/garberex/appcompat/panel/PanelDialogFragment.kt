// Stand-in for the vendor UI library's bottom-sheet panel: a material BottomSheetDialogFragment whose
// dialog is a PanelDialog and which shows one panel fragment (a PanelFragment) in its sheet.
package com.garberex.appcompat.panel

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanmenix.wellbeing.R

open class PanelDialogFragment : BottomSheetDialogFragment() {
    private var panelFragment: Fragment? = null
    private var fullHeight = false
    private var draggable = true

    // Sets the fragment the panel shows.
    fun setPanelFragment(fragment: Fragment) {
        panelFragment = fragment
    }

    // Opens the sheet expanded to the full height of the window.
    fun setFullHeight(fullHeight: Boolean) {
        this.fullHeight = fullHeight
    }

    // Whether the sheet may be dragged at all.
    fun setDraggable(draggable: Boolean) {
        this.draggable = draggable
    }

    // Closes the panel on back: slides the sheet away when animate is true, otherwise dismisses at once.
    fun closePanel(animate: Boolean) {
        val dialog = dialog as? BottomSheetDialog
        if (animate && dialog != null) {
            dialog.behavior.state = BottomSheetBehavior.STATE_HIDDEN
        } else {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        PanelDialog(requireContext(), theme).apply {
            setOnShowListener { panel()?.onShown(true) }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.coui_panel_host }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fragment = panelFragment
        if (fragment != null && panel() == null) {
            childFragmentManager.beginTransaction().replace(R.id.coui_panel_host, fragment).commitNow()
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog as? PanelDialog ?: return
        dialog.dragCheck = { draggable && panel()?.dragIntercept?.invoke() != false }
        if (fullHeight) {
            dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.layoutParams?.height =
                ViewGroup.LayoutParams.MATCH_PARENT
            dialog.behavior.skipCollapsed = true
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun panel(): PanelFragment? = childFragmentManager.findFragmentById(R.id.coui_panel_host) as? PanelFragment
}
