/*
 * Holds one shared AtomicBoolean flag, exposed to Java callers through a static getter.
 */
package app.flags

import java.util.concurrent.atomic.AtomicBoolean

/**
 * 记录更新标志位
 */
object UpdateFlags {
    private var flag: AtomicBoolean = AtomicBoolean(false)

    @JvmStatic
    fun getFlag(): AtomicBoolean {
        return flag
    }
}
