/*
 * Wraps Settings.System. The one-argument getString, getInt and every put use ResolverHolder's
 * resolver, while the two-argument getString reads through the resolver the caller passes.
 * getString returns null for an absent key, and getInt returns def when the key is absent or not
 * an integer.
 */
package settings

import android.content.ContentResolver
import android.provider.Settings
import resolver.ResolverHolder

/**
 * Reads and writes Settings.System values of the app's resolver.
 */
object SystemSettings {
    fun getString(key: String, resolver: ContentResolver): String? = Settings.System.getString(resolver, key)

    fun getString(key: String): String? = getString(key, ResolverHolder.getResolver())

    fun getInt(key: String, def: Int): Int = Settings.System.getInt(ResolverHolder.getResolver(), key, def)

    fun putString(key: String, value: String?) {
        Settings.System.putString(ResolverHolder.getResolver(), key, value)
    }

    fun putInt(key: String, value: Int) {
        Settings.System.putInt(ResolverHolder.getResolver(), key, value)
    }

    fun putFloat(key: String, value: Float) {
        Settings.System.putFloat(ResolverHolder.getResolver(), key, value)
    }

    fun putLong(key: String, value: Long) {
        Settings.System.putLong(ResolverHolder.getResolver(), key, value)
    }
}
