package app.lock

import android.content.Context

/** Provides the [LockController] that manages lock tasks; every call is delegated to a lazily
 * created [LockImpl]. */
class LockControllerProvider : LockController {

    /**
     * Kotlin lazy is synchronized by default, so each provider creates only one LockImpl.
     */
    private val lazyController: LockController by lazy { createLockController() }

    /** Returns the lazily created controller. This method is thread safe (can be safely called from
     * any thread).  */
    private fun getController(): LockController {
        return lazyController
    }

    private fun createLockController(): LockController {
        return LockImpl()
    }

    override fun tryLock(context: Context): Boolean {
        return getController().tryLock(context)
    }

    override fun endLockTask(context: Context, reason: Int, extra: Int) {
        getController().endLockTask(context, reason, extra)
    }

    override fun createLockTask(context: Context, extra: Int) {
        getController().createLockTask(context, extra)
    }

    /**
     * Callers sharing this instance share one LockImpl, and so share its synchronized lock and
     * unlock steps.
     */
    companion object {
        /** Singleton instance of this class.  */
        val instance = LockControllerProvider()
    }
}
