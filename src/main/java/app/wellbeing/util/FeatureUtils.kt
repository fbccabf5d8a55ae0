package app.wellbeing.util

import com.lanmenix.wellbeing.application.WellBeingApplication

/**
 * Feature gates. Holiday jump (skip a task on legal holidays) needs the legal holiday calendar, so
 * it is offered once LegalHolidayHelper has filled it.
 */
object FeatureUtils {
    @JvmStatic
    fun isHolidayJumpSupported(): Boolean = WellBeingApplication.getInstance().holidays.isNotEmpty()

    val isHolidayJumpEnabled: Boolean
        get() = isHolidayJumpSupported()
}
