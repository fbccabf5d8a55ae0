/*
 * Shows a read-only statement page: a text view inside a scroll view, under an app bar with a back
 * toolbar. initData puts a status bar view at the top of the app bar, sets up the toolbar, turns
 * on nested scrolling and pushes the text down by 64dp.
 */
package com.lanmenix.wellbeing.features.statement

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import com.google.android.material.appbar.AppBarLayout
import com.lanmenix.wellbeing.R
import ui.base.BaseActivity
import app.wellbeing.util.ActivityInitializer
import dimen.Dp
import app.wellbeing.util.WellBeingUtils

class StatementPage : BaseActivity() {
    override fun getLayoutId() = R.layout.statement_layout

    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val appBarLayout by lazy { findViewById<AppBarLayout>(R.id.appBarLayout) }
    private val scrollView by lazy { findViewById<View>(R.id.scroll_view) }
    private val statementText by lazy { findViewById<TextView>(R.id.statement_text) }

    private fun setupToolbar() {

        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.setTitle(R.string.user_statement)

    }

    override fun initData() {
        super.initData()
        val view = WellBeingUtils.createStatusBarView(this)
        // Index 0 puts the status bar view above the toolbar, reusing the layout params it was
        // created with.
        appBarLayout.addView(view, 0, view.layoutParams)
        setupToolbar()
        ViewCompat.setNestedScrollingEnabled(scrollView, true)
        // Adds 64dp to whatever top padding the layout already sets. At density 2.0 that is 128
        // px, with toInt dropping any fraction.
        statementText.setPaddingRelative(statementText.paddingStart,
            statementText.paddingTop + Dp(64f).toPx(this).toInt(), statementText.paddingEnd, statementText.paddingBottom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityInitializer.init(this)
    }

    companion object
}
