package app.wellbeing.util

import com.lanmenix.wellbeing.application.WellBeingApplication

/**
 * Switches that depend on what this phone has.
 */
object FeatureUtils {

    /**
     * Jumping a task on legal holidays needs the legal holiday calendar, which the system update
     * provider brings; without it there is nothing to jump.
     */
    fun isHolidayJumpSupported(): Boolean = WellBeingApplication.getInstance().holidays.isNotEmpty()

    val isHolidayJumpEnabled: Boolean
        get() = isHolidayJumpSupported()
}
