/*
 * Checks once, when the object is first used, whether the COUI tag is loggable at each level, and
 * exposes only the debug result.
 */
package app.log

import android.util.Log

object CouiLog {

    private const val TAG = "COUI"

    // Cache these values to save looking up them up each time
    private val verbose = Log.isLoggable(TAG, Log.VERBOSE)
    private val debug = Log.isLoggable(TAG, Log.DEBUG)
    private val info = Log.isLoggable(TAG, Log.INFO)
    private val warn = Log.isLoggable(TAG, Log.WARN)
    private val error = Log.isLoggable(TAG, Log.ERROR)
    private val assertEnabled = Log.isLoggable(TAG, Log.ASSERT)

    /**
     * Later changes to the tag's log level go unseen here, unlike isLoggable below, which asks the
     * platform afresh on each call.
     */
    fun isDebugEnabled() = debug

    fun isLoggable(tag: String, level: Int): Boolean {
        return Log.isLoggable(tag, level)
    }
}
