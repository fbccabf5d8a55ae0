/*
 * Shows a full-page statement dialog that the user must accept or leave by closing the host
 * activity. The layout is inflated in onCreate. onCreateView then adds a status bar view, installs
 * the layout as the dialog's content, wires the buttons and starts two background jobs. One job
 * builds the linked disclaimer text on Dispatchers.Default and the other inflates the button
 * container on Dispatchers.IO; both hand their results to the UI thread through runOnUi. Accepting
 * clears a preference flag and calls the listener given to showWithDismissListener before the
 * dialog closes.
 */
package statement

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.features.statement.StatementPage
import com.lanmenix.wellbeing.widget.COUIFullPageStatement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import typography.TextStyler
import clickable.ClickableLinkSpan
import logging.AppLog
import app.wellbeing.util.ActivityInitializer
import app.wellbeing.util.PreferenceStore
import app.wellbeing.util.WellBeingUtils

class StatementDialogFragment : DialogFragment() {

    private lateinit var mStatement: COUIFullPageStatement
    /**
     * Inflated in onCreate, so it must exist before onCreateView reads it.
     */
    private lateinit var mDialogView: View
    /**
     * Set only by showWithDismissListener; when null, acceptance is saved but nobody is notified.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDialogView =
            LayoutInflater.from(activity)
                .inflate(R.layout.statement_dialog_layout, null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AppLog.debug(TAG, "onCreateView start ")
        val statusBarView = context?.let { WellBeingUtils.createStatusBarView(it) }
        ActivityInitializer.initialize(activity, dialog)
        mStatement = mDialogView.findViewById<COUIFullPageStatement>(R.id.full_page_statement)

        val textView =
            mStatement.findViewById<TextView>(com.lanmenix.wellbeing.R.id.statement_user_guide)
        context?.let {
            textView.setTextColor(it.getColor(com.lanmenix.wellbeing.R.color.coui_color_secondary_content))
        }
        // Without LinkMovementMethod the ClickableSpan attached in loadDisclaimer would not react
        // to taps.
        textView.movementMethod = LinkMovementMethod.getInstance()

        setupStatementText()
        // Index 0 puts the status bar view above everything else in the container.
        mDialogView.findViewById<LinearLayout>(R.id.statement_container).addView(statusBarView, 0, statusBarView?.layoutParams)

        // The layout is installed on the dialog directly, which is why the method returns the base
        // class's view rather than mDialogView.
        dialog?.setContentView(mDialogView)
        mStatement.setButtonListener(object : COUIFullPageStatement.ButtonListener {
            override fun onBottomButtonClick() {
                AppLog.debug(TAG, "onBottomButtonClick")
                activity?.let {
                    // The listener is notified first, then dismiss() closes the dialog.
                    saveAndDismiss()
                    dismiss()
                }
            }

            override fun onBackButtonClick() {
                activity?.let {
                    // Back finishes the whole activity instead of closing the dialog, so the
                    // statement cannot be skipped.
                    it.finish()
                }
            }
        })

        inflateContainer()
        AppLog.debug(TAG, "onCreateView end")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Overriding onBackPressed makes the system back key behave like the statement's back
        // button.
        val dialog = object : AppCompatDialog(requireActivity(), R.style.COUIAlertDialog_BottomWarning) {
            override fun onBackPressed() {
                activity?.let {
                    it.finish()
                }
            }
        }
        return dialog
    }

    fun showWithDismissListener(
        manager: FragmentManager,
        tag: String,
        listener: DialogInterface.OnDismissListener
    ) {
        // Stored before show so it is already in place when the bottom button is pressed.
        dismissListener = listener
        show(manager, tag)
    }

    private fun runOnUi(r: () -> Unit) {
        activity?.runOnUiThread(r)
    }

    private fun saveAndDismiss(

    ) {
        val store = PreferenceStore.getInstance()
        // commit() writes synchronously, so the flag is saved before the listener runs.
        store.write("privacy_policy_alert_should_show", false)?.commit()
        dismissListener?.onDismiss(dialog)
    }

    private fun setupStatementText() {
        context?.let { context ->
            val span = ClickableLinkSpan(context).apply {
                setAction {
                    openStatementPage(context)
                }
            }
            context.resources?.let { resources ->
                loadDisclaimer(resources, span) {
                    mStatement.setAppStatement(it)
                }
            }
        }
    }

    private fun openStatementPage(context: Context) {
        try {
            mStatement.playSoundEffect(0)
            val intent = Intent(context, StatementPage::class.java)
            context.startActivity(intent)
        } catch (e: Exception) {
            // A failed launch is only logged and the dialog stays open.
            AppLog.error(TAG, "getStatementSequence e : ${e.message}")
        }
    }

    private fun loadDisclaimer(
        resources: Resources,
        span: ClickableSpan,
        callback: (CharSequence) -> Unit
    ) {
        // The result reaches the callback only if an activity is still attached, because runOnUi
        // goes through activity?.
        GlobalScope.launch(Dispatchers.Default) {
            val name = resources.getString(R.string.disclaimer)
            val originSequence = resources.getString(R.string.long_description)
            val fullSequence: CharSequence =
                SpannableString(resources.getString(R.string.long_description, name)).apply {
                    // Place the span where the placeholder was, else at the last occurrence of the disclaimer
                    val pos = originSequence.indexOf("%1").takeIf { it > 0 }
                        ?: this.lastIndexOf(name)
                    // Example: for the template "Read %1$s now", pos is 5 and the span covers the
                    // inserted name. When the template starts with the placeholder (index 0) or
                    // lacks it (-1), takeIf rejects the value and lastIndexOf(name) is used.
                    // SPAN_INCLUSIVE_EXCLUSIVE extends the span over text inserted at its start
                    // but not at its end.
                    setSpan(
                        span,
                        pos,
                        pos + name.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            runOnUi {
                callback(fullSequence)
            }
        }
    }

    private fun inflateContainer() {
        // The view is built off the main thread; only setContainer runs on the UI thread.
        GlobalScope.launch(Dispatchers.IO) {
            val layout =
                View.inflate(
                    activity, com.lanmenix.wellbeing.R.layout.coui_app_statement_container, null
                )
            val buttonBar = layout.findViewById<TextView>(com.lanmenix.wellbeing.R.id.button_bar)
            TextStyler.style(buttonBar, 4)
            runOnUi {
                mStatement.setContainer(layout)
            }
        }
    }

    companion object {

        /**
         * Tag used for every log line written by this class.
         */
        private const val TAG = "StatementDialogFragment"
    }
}
