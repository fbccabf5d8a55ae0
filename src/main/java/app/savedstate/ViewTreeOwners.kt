package app.savedstate

import android.view.View
import androidx.savedstate.R

/**
 * Stores [owner] in this view's tag as the view tree's saved state owner.
 */
@JvmName("set")
fun View.setViewTreeOwner(owner: SavedStateOwner?) {
     // Passing null stores null under this tag, removing any owner set earlier.
     setTag(
         R.id.view_tree_saved_state_registry_owner,
         owner
     )
}
