/*
 * Keeps a scrolling content view's top padding equal to the app bar's full measured height. When
 * the parent fits system windows, it adds the height from BarUtils.getBarHeight. The first
 * layoutDependsOn call captures the dependency as the app bar, pads once and declares the
 * dependency. Later calls re-pad only when the large-title view's visibility differs from the last
 * seen value, and they return false.
 */
package com.lanmenix.wellbeing.widget.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import util.BarUtils
import logging.AppLog
import com.google.android.material.appbar.AppBarLayout
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.application.WellBeingApplication

/**
 * 根据 AppBarLayout 的高度设置内容区的顶部内边距
 */
class AppbarFixBehavior : AppBarLayout.ScrollingViewBehavior {

    /**
     * Starts as GONE, so a first check that finds the title GONE does not trigger a re-pad.
     */
    private var lastVisibility: Int = View.GONE

    /**
     * Set from the first dependency seen; after that, dependencies only trigger the
     * title-visibility check.
     */
    private var appBarLayout: AppBarLayout? = null

    constructor() : super() {
        AppLog.debug("AppbarFixBehavior", "empty constructor")
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        AppLog.debug("AppbarFixBehavior", "constructor")
    }

    private fun updateChildPadding(parent: CoordinatorLayout, child: View, appBar: AppBarLayout) {
        // Measured UNSPECIFIED in both directions, so measuredHeight is the bar's full natural
        // height, not its current laid-out size.
        appBar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val childPadding = appBar.measuredHeight
        val barHeight = BarUtils.getBarHeight(WellBeingApplication.appContext)
        // Example: a 200px bar with a bar height of 80 gives 280px padding when fitsSystemWindows
        // is set, otherwise 200px.
        val realPadding = if (parent.fitsSystemWindows) childPadding + barHeight else childPadding
        child
            .setPadding(child.paddingLeft, realPadding, child.paddingRight, child.paddingBottom)
    }

    override fun layoutDependsOn(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {
        if (appBarLayout == null) {
            // The cast throws if the first dependency offered is not an AppBarLayout.
            appBarLayout = dependency as AppBarLayout
            updateChildPadding(parent, child, appBarLayout!!)
            return true
        }
        val largeTitle = appBarLayout?.findViewById<TextView>(R.id.abl_large_title)
        val visibility = largeTitle?.visibility
        // 大标题显隐变化时重新计算内边距
        if (visibility != lastVisibility) {
            updateChildPadding(parent, child, appBarLayout!!)
        }
        // The non-null assertion throws if the app bar has no view with that id.
        lastVisibility = visibility!!
        return false
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {
        return super.onDependentViewChanged(parent, child, dependency)
    }
}
