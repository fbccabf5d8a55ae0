package app.settings

import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.Window
import app.color.ColorUtils
import logging.AppLog
import com.garberex.appcompat.panel.a_2
import com.garberex.appcompat.panel.b_2
import com.garberex.appcompat.panel.c_2
import com.garberex.appcompat.toolbar.COUIToolbar
import com.lanmenix.wellbeing.R

class SleepTaskPanel : c_2() {
    private var menuItem: MenuItem? = null


    private fun onNavigateBackClick(menuItem: MenuItem): Boolean {
        closeBottomPanel()
        // Returning true marks the menu click as handled.
        return true
    }

    private fun onResetMenuClick(menuItem: MenuItem): Boolean {
        // The tag passed here matches the one used when the fragment is added in
        // showPreferenceFragment().
        childFragmentManager.findFragmentByTag("SleepTaskPanel")
        preferenceFragment?.showSaveConfirm()
        return true
    }

    private fun hideToolbarDivider() {
        a2().setDividerVisibility(false)
    }

    private fun closeBottomPanel() {
        (parentFragment as? b_2)?.X1()
    }

    private fun setupBackKeyListener() {
        // The listener always returns false, so the key event is never consumed; the BACK branch
        // runs only on ACTION_UP, once per press.
        i2 { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                (parentFragment as? b_2)?.h2(true)
            }
            false
        }
    }

    private fun showPreferenceFragment() {
        preferenceFragment?.let {
            AppLog.log.write("SleepTaskPanel", "initPreference replace")
            childFragmentManager.beginTransaction().replace(W1(), it, "SleepTaskPanel").commitNow()
        }
    }

    private fun setupToolbar() {
        val toolbar: COUIToolbar = d2()
        toolbar.visibility = View.VISIBLE
        toolbar.title = preferenceFragment?.title
        toolbar.setIsTitleCenterStyle(true)
        toolbar.inflateMenu(R.menu.preference)
        toolbar.menu.findItem(R.id.menu_navigation).setOnMenuItemClickListener { menuItem: MenuItem ->
            onNavigateBackClick(
                menuItem
            )
        }
        // Kept in a field; if the menu has no R.id.menu_reset item, findItem returns null and no
        // listener is set.
        menuItem = toolbar.menu.findItem(R.id.menu_reset)
        menuItem?.setOnMenuItemClickListener { menuItem: MenuItem ->
            onResetMenuClick(
                menuItem
            )
        }
        n2(toolbar)
    }

    private fun neverIntercept(): Boolean = false

    /**
     * A single fragment instance is created per panel and reused by every method here.
     */
    private val preferenceFragment: SleepTaskFragment = SleepTaskFragment()

    override fun onDestroy() {
        super.onDestroy()
        var w: Window? = activity?.window
        val v: View? = w?.decorView
        // Clears any insets listener on the decor view; nothing happens when s() or its window is
        // null.
        v?.setOnApplyWindowInsetsListener(null)
    }

    override fun onResume() {
        super.onResume()
        // Deferred with post so it runs after the work already queued on that view.
        a2().post { hideToolbarDivider() }
    }

    override fun e2(view: View?) {
        // INVISIBLE keeps Z1()'s layout space, unlike GONE.
        Z1().visibility = View.INVISIBLE
        showPreferenceFragment()
        setupToolbar()
        setupBackKeyListener()
        // neverIntercept() always returns false.
        l2 { neverIntercept() }
    }

    override fun h2(paramBoolean: Boolean?) {
        super.h2(paramBoolean)
        val bottomSheetDialogFragment = parentFragment as? b_2
            ?: return
        // If either cast fails, the cancel and color settings below are skipped.
        val panelDialog: a_2? = bottomSheetDialogFragment.a2() as? a_2
        panelDialog?.setCancelable(true)
        panelDialog?.setCanceledOnTouchOutside(true)
        panelDialog?.O1(
            ColorUtils.resolveColor(
                context,
                R.attr.couiColorBackgroundWithCard
            )
        )
    }

    override fun onCreate(paramBundle: Bundle?) {
        super.onCreate(paramBundle)
        paramBundle?.getBoolean("recreate_pager", false)
        arguments?.getInt("currentPager", 0)
        val ft: SleepTaskFragment = preferenceFragment
        var args: Bundle? = arguments
        // The fragment receives the Bundle from x() unchanged, which may be null.
        ft.arguments = args
    }

    companion object
}
