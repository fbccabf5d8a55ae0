/*
 * A vertical LinearLayout that inflates its own content and forwards the two button taps to one
 * listener. The click handlers are set once in init and read buttonListener on each tap. A
 * listener set later therefore still receives taps, and taps before any listener is set do
 * nothing.
 */
package com.lanmenix.wellbeing.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.lanmenix.wellbeing.R

/**
 * A full-page statement: the app's statement text (statement_user_guide) with room for a custom
 * view under it, an agree button at the bottom and an exit button below that.
 */
class COUIFullPageStatement(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface ButtonListener {
        fun onBottomButtonClick()

        fun onBackButtonClick()
    }

    private val statementView: TextView
    private val container: FrameLayout
    private var buttonListener: ButtonListener? = null

    init {
        orientation = VERTICAL
        // Inflates with this layout as the parent, so the children are attached here and the
        // lookups below find them.
        inflate(context, R.layout.full_page_statement, this)
        statementView = findViewById(R.id.statement_user_guide)
        container = findViewById(R.id.statement_custom_container)
        findViewById<View>(R.id.statement_bottom_button).setOnClickListener {
            buttonListener?.onBottomButtonClick()
        }
        findViewById<View>(R.id.statement_exit_button).setOnClickListener {
            buttonListener?.onBackButtonClick()
        }
    }

    fun setButtonListener(listener: ButtonListener) {
        buttonListener = listener
    }

    fun setAppStatement(statement: CharSequence) {
        statementView.text = statement
    }

    /**
     * Removes any earlier view first, so the container holds at most one custom view at a time.
     */
    fun setContainer(view: View) {
        container.removeAllViews()
        container.addView(view)
    }
}
