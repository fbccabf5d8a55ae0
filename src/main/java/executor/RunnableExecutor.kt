/*
 * One lazily made instance posts each runnable to a Handler on the main looper; the work always
 * runs later, in posting order, never inline.
 */
package executor

import android.os.Handler
import android.os.Looper

/**
 * Runs the posted work on the main thread.
 */
class RunnableExecutor private constructor() {

    private val handler = Handler(Looper.getMainLooper())

    fun post(runnable: Runnable) {
        handler.post(runnable)
    }

    companion object {
        private val executor by lazy { RunnableExecutor() }

        fun getInstance(): RunnableExecutor = executor
    }
}
