/*
 * Shows one shared confirmation dialog at a time, optionally with a countdown that keeps the
 * confirm button disabled, and offers a default action that holds a lock task for one minute. show
 * builds the dialog only when none is held, its dismiss listener clears the reference, and
 * startCountdown updates the button from a coroutine.
 */
package app.wellbeing.util

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.lock.LockControllerProvider
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.application.WellBeingApplication
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ConfirmDialog {
    companion object {

        /**
         * Shared across callers. While it is non-null, show reuses it with the callbacks of the
         * caller that built it.
         */
        private var dialog: AlertDialog? = null

        // starts a lock task and ends it after one minute
        private val defaultAction: () -> Unit = {
            GlobalScope.launch {
                WellBeingApplication.instance.timedFlag = true
                LockControllerProvider.instance.createLockTask(WellBeingApplication.instance, 0)
                delay(1000 * 60)
                WellBeingApplication.instance.timedFlag = false
                LockControllerProvider.instance.endLockTask(WellBeingApplication.instance, 3, 0)
            }
        }
        /**
         * Each call of the returned lambda launches its own one-minute coroutine.
         */
        fun getDefaultAction() = defaultAction

        fun dismissDialog() {
            // Dismissing runs the dismiss listener, so cancel is invoked here if no button was
            // pressed.
            dialog?.dismiss()
            dialog = null
        }

        fun show(
            context: Context,
            action: (() -> Unit)?,
            cancel: (() -> Unit)?,
            headerText: Int,
            messageText: Int,
            countdown: Int = 0
        ) {
            if (dialog == null) {
                val view = View.inflate(context, R.layout.dialog_timed_lock_confirm, null)
                view.findViewById<TextView>(R.id.message).text = context.getString(messageText)
                val actionText = if (countdown <= 0) {
                    context.getString(R.string.confirm)
                } else {
                    context.resources.getQuantityString(R.plurals.now_start_later, countdown, countdown)
                }
                // Lets the dismiss listener tell a button press from a back press or outside
                // touch, so cancel runs only once either way.
                var clicked = false
                dialog = AlertDialog.Builder(context, R.style.Wellbeing_Dialog_Theme_Normal)
                        .setTitle(context.getString(headerText))
                        .setView(view)
                        .setCancelable(true)
                        .setOnDismissListener {
                            if (!clicked) {
                                cancel?.invoke()
                            }
                            // Once closed, the next show() builds the dialog of its own caller.
                            dialog = null
                        }
                        .setNegativeButton(R.string.cancel_start) { _, _ ->
                            clicked = true
                            cancel?.invoke()
                        }
                        .setPositiveButton(actionText) { _, _ ->
                            clicked = true
                            action?.invoke()
                        }.create()
            }
            dialog!!.show()
            // Every show call with a positive countdown starts another countdown on the positive
            // button.
            if (countdown > 0) {
                startCountdown(dialog!!.getButton(DialogInterface.BUTTON_POSITIVE), countdown)
            }
        }

        fun startCountdown(textView: TextView, count: Int) {
            var remaining = count
            GlobalScope.launch {
                val context = textView.context ?: return@launch
                // Runs count + 1 steps, one second apart. With count 3 the button shows 3, 2 and 1
                // while disabled, then the confirm text, enabled, after about three seconds.
                for (time in count downTo 0) {
                    val actionText = if (remaining == 0) {
                        context.getString(R.string.confirm)
                    } else {
                        context.resources.getQuantityString(R.plurals.now_start_later, remaining, remaining)
                    }
                    // Posting moves the text and enabled-state change onto the view's thread,
                    // since the coroutine runs on the default dispatcher.
                    textView.post {
                        textView.text = actionText
                        textView.isEnabled = remaining == 0
                    }
                    delay(1000)
                    remaining--
                }
            }
        }
    }
}
