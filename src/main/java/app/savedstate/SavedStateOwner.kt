package app.savedstate

import androidx.lifecycle.LifecycleOwner

/**
 * A lifecycle owner that provides access to its [SavedStateController].
 */
interface SavedStateOwner : LifecycleOwner {
    /**
     * The controller this owner provides for saving and restoring its state.
     */
    val controller: SavedStateController

}
