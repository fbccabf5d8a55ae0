package sysprop

import android.os.SystemProperties

/**
 * Reads system properties (android.os.SystemProperties).
 */
object SystemPropertiesReader {

    /**
     * The property's value, "" when it is not set.
     */
    fun get(key: String): String {
        return SystemProperties.get(key)
    }
}
