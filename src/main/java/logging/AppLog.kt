/*
 * Routes every logging call to android.util.Log through the single Logger held in the companion.
 * d, debug and write go to Log.d; i, info, print and log go to Log.i; w goes to Log.w; e and error
 * go to Log.e. Each message passes through toString first, so a null message is logged as the text
 * null.
 */
package logging

import android.util.Log

/**
 * The app's one logger. Callers use both the static form (`AppLog.info(tag, msg)`) and the
 * instance form (`AppLog.log.info(tag, msg)`); both write to android.util.Log.
 */
class AppLog {

    class Logger {
        /**
         * Asks only whether the WellBeing tag is loggable at DEBUG; the logging methods do not
         * check this and write regardless.
         */
        fun isDebug(): Boolean = Log.isLoggable(TAG, Log.DEBUG)

        fun d(tag: String, msg: String?) = debug(tag, msg)

        fun debug(tag: String, msg: String?) {
            Log.d(tag, msg.toString())
        }

        fun info(tag: String, msg: String?) {
            Log.i(tag, msg.toString())
        }

        fun print(tag: String, msg: String?) = info(tag, msg)

        fun write(tag: String, msg: String?) = debug(tag, msg)

        fun warn(tag: String, msg: String?) {
            Log.w(tag, msg.toString())
        }

        @JvmOverloads
        fun error(tag: String, msg: String?, tr: Throwable? = null) {
            Log.e(tag, msg.toString(), tr)
        }
    }

    companion object {
        private const val TAG = "WellBeing"

        @JvmField
        val log = Logger()

        @JvmStatic
        fun log(tag: String, msg: String?) = log.info(tag, msg)

        @JvmStatic
        fun d(tag: String, msg: String?) = log.debug(tag, msg)

        @JvmStatic
        fun debug(tag: String, msg: String?) = log.debug(tag, msg)

        @JvmStatic
        fun i(tag: String, msg: String?) = log.info(tag, msg)

        @JvmStatic
        fun info(tag: String, msg: String?) = log.info(tag, msg)

        @JvmStatic
        fun w(tag: String, msg: String?) = log.warn(tag, msg)

        @JvmStatic
        fun e(tag: String, msg: String?) = log.error(tag, msg)

        @JvmStatic
        fun error(tag: String, msg: String?) = log.error(tag, msg)
    }
}
