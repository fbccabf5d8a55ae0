/*
 * Shows a tip dialog before a task is created, then runs the caller's positive action. The tip
 * appears only while the stored "create_task_count" is 0. Confirming writes count + 1, so later
 * calls run the positive action directly, while "got it" leaves the count unchanged. The confirm
 * button carries a countdown label and becomes enabled only when startCountdown reaches zero. The
 * callbacks and the showing flag live in this object, so each new call replaces the stored
 * positive callback.
 */
package app.settings

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.wellbeing.util.PreferenceStore
import com.lanmenix.wellbeing.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object TaskTipDialog {
    @JvmStatic
    fun isDialogShowing(): Boolean = dialogShowing
    /**
     * Set from dialog.isShowing() after show and cleared by the dismiss listener; isDialogShowing
     * exposes it.
     */
    private var dialogShowing = false
    /**
     * Stored per call; the positive button invokes this field rather than the parameter, and both
     * buttons clear it after use.
     */
    private var positiveCallback: (() -> Unit)? = null
    private var negativeCallback: (() -> Unit)? = null

    @JvmStatic
    fun showCreateTaskTip(context: Context, positive: (() -> Unit)?, negative: (() -> Unit)?) {
        // The stored value must be an Int.
        val count = PreferenceStore.getInstance().read("create_task_count", 0)

        if (count == 0) {
            positiveCallback = positive
            negativeCallback = negative

            val contentView = View.inflate(context, R.layout.confirm_dialog_content, null)
            contentView.findViewById<TextView>(R.id.confirm_message).setText(R.string.task_create_tip)
            // When a dialog is already showing, the count starts at 0 so the new dialog's confirm
            // button is enabled at once; otherwise 3 gives a three-step wait.
            val mCountDownCount = if (dialogShowing) 0 else 3

            // Initial label, for example the save_count plural for 3; startCountdown replaces it
            // each second.
            var mPositiveBtnDisplayText =
                context.resources.getQuantityString(R.plurals.save_count, mCountDownCount, mCountDownCount)

            val builder = AlertDialog.Builder(context, R.style.ConfirmTheme)
            // Set by either button, so the cancel listener skips the negative action after a
            // click.
            var isClicked = false
            builder.setTitle(R.string.alarm_confirm_title)
            builder.setView(contentView)
            builder.setCancelable(false)
            builder.setOnCancelListener { _ ->
                if(!isClicked && !dialogShowing) {
                    negative?.invoke()
                    dialogShowing = false
                }

            }
            builder.setNegativeButton(
                R.string.alarm_got_it,
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    isClicked = true
                    negative?.invoke()
                    positiveCallback = null
                }
            )
            builder.setPositiveButton(
                mPositiveBtnDisplayText,
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    isClicked = true
                    // Only confirming advances the counter, which is what stops the tip from
                    // showing again.
                    PreferenceStore.getInstance().write("create_task_count", count + 1)
                    positiveCallback?.invoke()
                    positiveCallback = null
                })

            val dialog = builder.create()
            // Dismissal by either button clears the flag.
            dialog.setOnDismissListener { dialogShowing = false }
            dialog.show()

            dialogShowing = dialog.isShowing()

            // The dialog's buttons exist only once it has been shown, so the positive button is
            // fetched after show().
            val button: Button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            startCountdown(button, mCountDownCount)
        } else {
            // The tip was already confirmed, so the action runs with no dialog.
            positive?.invoke()
        }

    }

    /**
     * Counts down once per second on [textView]; the view is enabled when the count reaches zero.
     */
    @JvmStatic
    fun startCountdown(textView: TextView, mCountDownCount: Int) {
        // remaining is decremented after each 1-second delay; the loop runs mCountDownCount + 1
        // times, so 3 shows 3, 2, 1, then the ripple_button text, about 4 seconds in total.
        var remaining = mCountDownCount
        // The loop runs on a background dispatcher; each label change is posted to the view so it
        // is applied on the view's thread.
        GlobalScope.launch {
            val context = textView.context ?: return@launch

            for (i in mCountDownCount downTo 0) {
                val mPositiveBtnDisplayText = if (remaining == 0) {
                    context.getString(R.string.ripple_button)
                } else {
                    context.resources.getQuantityString(
                        R.plurals.save_count, remaining, remaining
                    )
                }

                textView.post {
                    textView.text = mPositiveBtnDisplayText
                    textView.isEnabled = remaining == 0
                }
                delay(1000)
                remaining--
            }
        }
    }
}
