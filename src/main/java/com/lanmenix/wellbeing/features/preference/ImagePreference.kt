/*
 * Shows a count of collected stars as a number, a plural summary and a star image, slides the
 * content and arrow apart on a tap to reveal the star, and lets a button open a duration picker
 * whose confirmed pick becomes an Alarm sent to the listener. Two numbers are kept apart: value is
 * the star count from setValue, and currentValue is the 1-based picker index seeded by
 * onSetInitialValue and updated as the wheel turns. View fields stay null until onBindViewHolder
 * fills them, so a bind reapplies the stored count. The expanded and ready flags are shared by the
 * toggle animation and the star update.
 */
package com.lanmenix.wellbeing.features.preference

import androidx.appcompat.app.AlertDialog
import logging.AppLog
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.PreferenceViewHolder
import app.picker.AlarmListener
import app.statistics.ActionStatistics
import app.wellbeing.util.AlarmUtils
import app.wellbeing.util.ConfirmDialog
import com.garberex.appcompat.picker.COUINumberPicker
import com.garberex.appcompat.preference.COUIPreference
import com.lanmenix.wellbeing.R
import com.lanmenix.wellbeing.core.data.database.entity.Alarm

class ImagePreference(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
    COUIPreference(context, attrs, defStyleAttr, defStyleRes) {
    private val logTag = "ImagePreference"
    private var listener: AlarmListener? = null
    /**
     * Picker index, 1-based to match the picker's minValue; it is read when the Alarm's end time
     * is built.
     */
    private var currentValue: Int? = 1
    /**
     * False while a toggle animation runs, so taps during that time are dropped.
     */
    private var ready: Boolean = true
    /**
     * Whether the content is slid open; it picks the animation direction and decides whether the
     * star stays visible.
     */
    private var expanded = false
    private var unitView: TextView? = null
    private var valueView: TextView? = null
    private var summaryView: TextView? = null
    private var button: Button? = null
    private var picker: COUINumberPicker? = null
    private var starImage: ImageView? = null
    private var contentLayout: ConstraintLayout? = null
    private var arrowImage: ImageView? = null
    private var clickView: View? = null
    private val starImages = arrayOf(
        R.drawable.timer_coloring_discovery_star0,
        R.drawable.timer_coloring_discovery_star1,
        R.drawable.timer_coloring_discovery_star2,
        R.drawable.timer_coloring_discovery_star3,
        R.drawable.timer_coloring_discovery_star4,
        R.drawable.timer_coloring_discovery_star5,
        R.drawable.timer_coloring_discovery_star6,
    )
    /**
     * Minimum star count for each entry of starImages, matched by position, so both arrays must
     * keep the same length and ascending order.
     */
    private val starThresholds = arrayOf(0, 1, 2, 3, 5, 10, 20)

    init {
        layoutResource = R.layout.view_preference_image
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.RealmeTipSwitchPreferenceStyle,
            defStyleAttr,
            0
        )
        typedArray.recycle()
    }

    // Picks the image of the highest threshold that the value reaches.
    private fun getStarResource(value: Int): Int {
        // Example: value 4 skips thresholds 20, 10 and 5 and stops at 3, returning starImages[3];
        // a negative value passes no threshold and falls through to starImages[0].
        var index = starThresholds.size - 1
        AppLog.log(logTag, "getStarImg: $index, $value")
        while (index >= 0) {
            if (starThresholds[index] <= value) {
                return starImages[index]
            }
            index--
        }
        return starImages[0]
    }

    private fun updateStarImage() {
        val starResource = getStarResource(value)
        starImage?.setImageResource(starResource)
        // Scale steps by count: 1 to 2 gives 1.6, 3 to 9 gives 2.4 with a shift, and 10 or more
        // gives 1.5 with another shift; a count of 0 leaves scale and visibility untouched here,
        // and onBindViewHolder hides it instead.
        if (value > 0) {
            when (value) {
                in 1..2 -> {
                    starImage?.scaleX = 1.6f
                    starImage?.scaleY = 1.6f
                }

                in 3..9 -> {
                    starImage?.scaleX = 2.4f
                    starImage?.scaleY = 2.4f
                    starImage?.translationY =
                        context.resources.getDimension(R.dimen.coloring_discovery_card_star_image_translation_y_2)
                }

                else -> {
                    starImage?.scaleX = 1.5f
                    starImage?.scaleY = 1.5f
                    starImage?.translationY =
                        context.resources.getDimension(R.dimen.coloring_discovery_card_star_image_translation_y_3)
                }
            }
            // While collapsed the star is hidden; while expanded its current visibility is kept.
            if (!expanded) {
                starImage?.visibility = View.GONE
            }
        }
    }

    /**
     * Star count shown in the row, kept separate from the picker index currentValue.
     */
    private var value: Int = 0

    /**
     * Before the first bind the view fields are null, so only the count is stored and
     * onBindViewHolder repeats these updates; the count both selects the plural form and fills its
     * format argument.
     */
    fun setValue(value: Int) {
        this.value = value
        val summary =
            SpannableStringBuilder(context?.resources?.getQuantityString(R.plurals.tips_today_collected_stars, value, value))
        valueView?.text = value.toString()
        summaryView?.text = summary
        updateStarImage()
    }

    fun getListener(): AlarmListener? = listener

    fun setListener(listener: AlarmListener) {
        this.listener = listener
    }

    private fun showPickerDialog() {
        // The picker's OK opens the confirm dialog, and the first callback given to
        // ConfirmDialog.show builds and sends the Alarm; both cancel callbacks do nothing.
        showNumberPicker(context, {
            ConfirmDialog.show(context, {
                // With no listener set, the Alarm is not even built, since the safe call skips
                // evaluating its argument.
                listener?.onAlarm(Alarm().apply {
                    this.enable = true
                    // The alarm starts one second from now and lasts the duration that AlarmUtils
                    // maps from the picker index.
                    this.start = System.currentTimeMillis() + DateUtils.SECOND_IN_MILLIS
                    this.end = this.start + AlarmUtils.indexToMillis(currentValue!!)
                })
            },
                {},
                R.string.coloring_discovery_expand_card_picker_warning_message,
                R.string.coloring_discovery_expand_card_picker_warning,
                5)
        }) {}
    }

    private fun showNumberPicker(
        context: Context,
        confirmWork: () -> Unit,
        cancelWork: () -> Unit
    ) {
        // Each call inflates a new layout and repoints picker and unitView at it, so they always
        // refer to the dialog shown last.
        val pickerLayout: View = View.inflate(context, R.layout.date_picker_simple_text_layout, null)
        this.picker = pickerLayout.findViewById(R.id.number_picker)
        this.unitView = pickerLayout.findViewById<View>(R.id.text) as TextView
        // The dismiss listener runs on every close; this flag, set by both buttons, limits its
        // cancelWork call to closes by back press or an outside tap.
        var processed = false
        val builder = AlertDialog.Builder(context, R.style.Theme_Alpha_Dialog)
            .setTitle(R.string.timer_duration)
            .setView(pickerLayout)
            .setCancelable(true)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
                processed = true
                confirmWork.invoke()
            }.setNegativeButton(R.string.rename_cancel) { dialog, which ->
                dialog.dismiss()
                processed = true
                cancelWork.invoke()
            }.setOnDismissListener {
                if (!processed) {
                    cancelWork.invoke()
                }
            }
        val dialog: Dialog = builder.create()
        dialog.show()
        // The picker is set up after show(); its range 1..durations.size pairs each 1-based index
        // with one duration label.
        this.picker?.let{
            val durations: Array<String>? =
                context.resources.getStringArray(R.array.alarm_recalling_durations)
            if (null != durations) {
                it.minValue = 1
                it.maxValue = durations.size
                it.displayedValues = durations
            // currentValue carries over from the last pick or the initial value, so the wheel
            // reopens at that index.
            if (currentValue != null) {
                it.value = currentValue!!
                AppLog.log("Image", "mCurrentValue:${it.value}")
            }
            }
            // Values 1 and 2 use the minute label and higher values use the hour label.
            unitView!!.text = context.getString(if (currentValue!! <=2) R.string.coloring_discovery_minute else R.string.coloring_todo_hour)
            // Keeps currentValue in step with the wheel, so the confirm callback reads the latest
            // index, and refreshes the unit label.
            it.setOnValueChangedListener { _, oldVal, newVal ->
                currentValue = newVal
                unitView!!.text = context.getString(if (currentValue!! <=2) R.string.coloring_discovery_minute else R.string.coloring_todo_hour)
                AppLog.log("Image", "index:${oldVal}, newValue${newVal}")
            }
        }
    }

    /**
     * Caches the row's views on each bind, redoes the text and star updates that setValue may have
     * skipped while views were null, then wires the button to the picker flow and the click view
     * to the toggle.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        if (holder == null) return

        contentLayout = holder.findViewById(R.id.content_layout) as ConstraintLayout
        arrowImage = holder.findViewById(R.id.arrow_picker) as ImageView
        starImage = holder.findViewById(R.id.star_image) as ImageView
        valueView = holder.findViewById(R.id.value) as TextView
        button = holder.findViewById(R.id.button) as Button
        summaryView = holder.findViewById(R.id.summary) as TextView
        clickView = holder.findViewById(R.id.click_view)
        val summary = SpannableStringBuilder(
            context?.resources?.getQuantityString(
                R.plurals.tips_today_collected_stars,
                value,
                value
            )
        )
        valueView?.text = value.toString()
        summaryView?.text = summary
        updateStarImage()
        // updateStarImage hides the star only for positive counts, so a count of 0 or less is
        // hidden here.
        if (value <= 0) {
            starImage?.visibility = View.GONE
        }
        button?.setOnClickListener {
            showPickerDialog()
        }

        clickView?.setOnClickListener {
            toggleAnimation()
        }
    }

    override fun onDetached() {
        super.onDetached()
        // Stops any animation still attached to the star when the preference is detached.
        starImage?.clearAnimation()
    }

    /**
     * Any default that is not an Int throws, so the XML default must be an integer; it seeds the
     * picker index currentValue, not the star count.
     */
    override fun onSetInitialValue(defaultValue: Any?) {
        if (defaultValue !is Int) {
            throw Exception("value $defaultValue is not supported ")
        }
        super.onSetInitialValue(defaultValue)
        AppLog.log(logTag, "setDefaultValue:${defaultValue}")
        currentValue = defaultValue

    }

    /**
     * Expanding moves contentLayout up and arrowImage down by half the dimension, and collapsing
     * animates both back to 0; with a 40px dimension, expanding sends the content to -20 and the
     * arrow to +20.
     */
    private fun toggleAnimation() {
        if (!ready) {
            return
        }
        if (!expanded) {
            // Only taps that expand are reported to statistics.
            ActionStatistics.getInstance().reportClickStar()
        }
        // The star is shown first so that it stays visible during a collapse too; onAnimationEnd
        // hides it again once collapsed.
        starImage?.visibility = View.VISIBLE
        val set = AnimatorSet()
        val translationY =
            if (expanded) 0f else context.resources.getDimension(R.dimen.coloring_discovery_card_start_image_translation_y_distance) / 2f
        val translationSelf = if (expanded) arrowImage else contentLayout
        val translationOther = if (expanded) contentLayout else arrowImage
        val objAnimatorSelf = ObjectAnimator.ofFloat(translationSelf, "translationY", -translationY)
        val objAnimatorOther = ObjectAnimator.ofFloat(translationOther, "translationY", translationY)
        set.duration = 500
        set.playTogether(objAnimatorSelf, objAnimatorOther)
        // Taps are ignored until this animation ends.
        ready = false
        set.start()
        // Flipped as soon as the animation starts, so onAnimationEnd already sees the new state.
        expanded = !expanded

        objAnimatorSelf.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                ready = true
                if (!expanded) {
                    starImage?.visibility = View.GONE
                }
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}

        })
    }

    /**
     * Secondary constructors fill in missing attributes and styles with null and 0 before reaching
     * the primary constructor.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : this(context, attrs, defStyleAttr, 0)
}
