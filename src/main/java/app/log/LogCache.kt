/*
 * Holds one process-wide concurrent map that every LogCache instance shares through the companion.
 */
package app.log

import java.util.concurrent.ConcurrentHashMap

class LogCache {

    companion object {
        private val cache: ConcurrentHashMap<Int, Any> = ConcurrentHashMap()
        fun getCache() = cache
    }
}
