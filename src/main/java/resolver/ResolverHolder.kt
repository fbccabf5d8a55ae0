/*
 * Needs the application instance, which its onCreate sets; before that it is null.
 */
package resolver

import android.content.ContentResolver
import com.lanmenix.wellbeing.application.WellBeingApplication

/**
 * The application's ContentResolver.
 */
object ResolverHolder {
    fun getResolver(): ContentResolver = WellBeingApplication.getInstance().contentResolver
}
