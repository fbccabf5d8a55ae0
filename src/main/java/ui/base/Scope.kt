package ui.base

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope

/**
 * A coroutine scope that ends with the fragment.
 */
fun createScope(fragment: Fragment): CoroutineScope = fragment.lifecycleScope
