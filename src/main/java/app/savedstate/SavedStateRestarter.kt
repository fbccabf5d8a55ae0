package app.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator

/**
 * Restores and saves state through a [SavedStateController] on behalf of a [SavedStateOwner].
 *
 * Restoration is attached to the owner's lifecycle on first use, which must happen while the
 * lifecycle is still in its initial state.
 */
class SavedStateRestarter private constructor(
    private val owner: SavedStateOwner
) {

    val controller = SavedStateController()

    private var restarted = false

    /**
     * Perform restoration, attaching first if that has not happened yet.
     *
     * @see attach
     * @param savedState optional [Bundle] containing previously saved state
     */
    fun performRestore(savedState: Bundle?) {
        // attach() runs only on the first call; it sets restarted, so later calls skip straight to
        // the state check.
        if (!restarted) {
            attach()
        }

        val lifecycle = owner.lifecycle
        // Restoring is rejected once the lifecycle has reached STARTED or any later state.
        check(!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            "performRestore cannot be called when owner is ${lifecycle.currentState}"
        }

        controller.performRestore(savedState)
    }

    /**
     * Save state into the provided [outBundle].
     *
     * @param outBundle [Bundle] to save state into
     *
     * @see attach
     */
    fun performSave(outBundle: Bundle) {
        controller.performSave(outBundle)
    }

    /**
     * Registers a [Recreator] on the owner's lifecycle and attaches the controller to it.
     *
     * @see Recreator
     */
    fun attach() {
        val lifecycle: Lifecycle = owner.lifecycle
        // The first attach() or performRestore() must happen before the owner's lifecycle leaves
        // INITIALIZED, otherwise this throws.
        if (lifecycle.currentState != Lifecycle.State.INITIALIZED) {
            throw IllegalStateException(
                "Restarter must be created only during owner's initialization stage"
            )
        }

        lifecycle.addObserver(Recreator(owner))
        controller.attachTo(lifecycle)

        // Set only after both registrations, so a failed state check leaves restarted false.
        restarted = true
    }

    companion object {

        /**
         * Create [SavedStateRestarter] for the provided [SavedStateOwner]
         */
        @JvmStatic
        fun create(owner: SavedStateOwner): SavedStateRestarter {
            return SavedStateRestarter(owner)
        }
    }
}
