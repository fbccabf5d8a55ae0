/*
 * Hosts a SleepTaskFragment inside a bottom panel dialog and supplies its toolbar, back-key and
 * drag behaviour. onCreate hands the panel's arguments to the fragment. initView then places the
 * fragment in the panel container before it builds the toolbar from the fragment's title. onShown
 * makes the enclosing PanelDialog cancelable and colors its sheet. The toolbar navigation item and
 * the back key close the dialog through the parent PanelDialogFragment.
 */
package app.settings

import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import app.color.ColorUtils
import logging.AppLog
import com.garberex.appcompat.panel.PanelDialog
import com.garberex.appcompat.panel.PanelDialogFragment
import com.garberex.appcompat.panel.PanelFragment
import com.garberex.appcompat.toolbar.COUIToolbar
import com.lanmenix.wellbeing.R

class SleepTaskPanel : PanelFragment() {
    private var menuItem: MenuItem? = null


    /**
     * Closes the whole panel dialog; returning true consumes the menu click.
     */
    private fun onNavigateBackClick(menuItem: MenuItem): Boolean {
        closeBottomPanel()
        return true
    }

    /**
     * Delegates the reset item to the fragment's save confirmation and returns true to consume the
     * click.
     */
    private fun onResetMenuClick(menuItem: MenuItem): Boolean {
        childFragmentManager.findFragmentByTag("SleepTaskPanel")
        preferenceFragment?.showSaveConfirm()
        return true
    }

    private fun hideToolbarDivider() {
        panelBar().setDividerVisibility(false)
    }

    /**
     * Does nothing when the panel is not hosted by a PanelDialogFragment.
     */
    private fun closeBottomPanel() {
        (parentFragment as? PanelDialogFragment)?.dismiss()
    }

    private fun setupBackKeyListener() {
        // On back-key release the parent panel is closed; returning false leaves the event
        // unconsumed for the dialog's own handling.
        setDialogKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                (parentFragment as? PanelDialogFragment)?.closePanel(true)
            }
            false
        }
    }

    private fun showPreferenceFragment() {
        preferenceFragment?.let {
            AppLog.log.write("SleepTaskPanel", "initPreference replace")
            // commitNow performs the replace synchronously, before initView goes on to the
            // toolbar; the tag is the same one looked up in onResetMenuClick.
            childFragmentManager.beginTransaction().replace(containerId(), it, "SleepTaskPanel").commitNow()
        }
    }

    private fun setupToolbar() {
        val toolbar: COUIToolbar = toolbar()
        toolbar.visibility = View.VISIBLE
        toolbar.title = preferenceFragment?.title
        toolbar.setIsTitleCenterStyle(true)
        toolbar.inflateMenu(R.menu.preference)
        toolbar.menu.findItem(R.id.menu_navigation).setOnMenuItemClickListener { menuItem: MenuItem ->
            onNavigateBackClick(
                menuItem
            )
        }
        // The reset item is kept in a field and wired to onResetMenuClick.
        menuItem = toolbar.menu.findItem(R.id.menu_reset)
        menuItem?.setOnMenuItemClickListener { menuItem: MenuItem ->
            onResetMenuClick(
                menuItem
            )
        }
        replaceToolbar(toolbar)
    }

    private fun neverIntercept(): Boolean = false

    private val preferenceFragment: SleepTaskFragment = SleepTaskFragment()

    override fun onDestroy() {
        super.onDestroy()
        // Clears any insets listener on the decor view; nothing happens when the activity or its
        // window is null.
        activity?.window?.decorView?.setOnApplyWindowInsetsListener(null)
    }

    override fun onResume() {
        super.onResume()
        // Posting defers the call until the panel bar's message queue reaches it, and it repeats
        // on every resume.
        panelBar().post { hideToolbarDivider() }
    }

    override fun initView(view: View?) {
        // INVISIBLE keeps the drag handle's layout space, unlike GONE.
        dragHandle().visibility = View.INVISIBLE
        showPreferenceFragment()
        setupToolbar()
        setupBackKeyListener()
        // The panel never intercepts drag gestures, since neverIntercept always returns false.
        setDragIntercept { neverIntercept() }
    }

    override fun onShown(shown: Boolean?) {
        super.onShown(shown)
        val bottomSheetDialogFragment = parentFragment as? PanelDialogFragment
            ?: return
        // Only a PanelDialog is configured; with any other dialog type the safe calls below are
        // skipped.
        val panelDialog: PanelDialog? = bottomSheetDialogFragment.dialog as? PanelDialog
        panelDialog?.setCancelable(true)
        panelDialog?.setCanceledOnTouchOutside(true)
        // The sheet color is resolved from the theme's couiColorBackgroundWithCard attribute.
        panelDialog?.setSheetColor(
            ColorUtils.resolveColor(
                context,
                R.attr.couiColorBackgroundWithCard
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.getBoolean("recreate_pager", false)
        arguments?.getInt("currentPager", 0)
        // The fragment receives this panel's arguments unchanged, which may be null.
        preferenceFragment.arguments = arguments
    }

    companion object
}
