package com.lanmenix.wellbeing.features.statement

import android.os.Bundle
import androidx.core.view.b0_2
import com.lanmenix.wellbeing.R
import kotlinx.android.synthetic.main.statement_layout.*
import ui.base.BaseActivity
import app.wellbeing.util.ActivityInitializer
import util.DensityUtils
import app.wellbeing.util.WellBeingUtils

/**
 * Screen showing the user statement text under a toolbar, with a status bar view added above the
 * toolbar.
 */
class StatementPage : BaseActivity() {
    override fun getLayoutId() = R.layout.statement_layout

    private fun setupToolbar() {

        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.setTitle(R.string.user_statement)

    }

    override fun initData() {
        super.initData()
        // The status bar view is inserted at index 0 so it sits above the toolbar in the app bar,
        // keeping its own layout params.
        val view = WellBeingUtils.createStatusBarView(this)
        appBarLayout.addView(view, 0, view.layoutParams)
        setupToolbar()
        b0_2.H0(scroll_view, true)
        // Adds 64dp to the existing top padding and keeps the other sides; relative start/end keep
        // their side in RTL layouts.
        statement_text.setPaddingRelative(statement_text.paddingStart,
            statement_text.paddingTop + DensityUtils.dpToPx(this,
                64f), statement_text.paddingEnd, statement_text.paddingBottom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so BaseActivity's own onCreate work is done first.
        ActivityInitializer.init(this)
    }

    companion object
}
