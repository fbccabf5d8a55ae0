/*
 * Activity launched from the lock page to host the allowed-apps fragment.
 */
package com.lanmenix.wellbeing.features.lock

import com.lanmenix.wellbeing.features.base.LaunchActivity

class LockAllowedActivity : LaunchActivity() {
}
