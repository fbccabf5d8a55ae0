/*
 * Wraps Settings.Secure. getInt reads through the resolver the caller passes and returns def when
 * the key is absent or not an integer. Every put uses ResolverHolder's resolver.
 */
package settings

import android.content.ContentResolver
import android.provider.Settings
import resolver.ResolverHolder

/**
 * Reads and writes Settings.Secure values of the app's resolver.
 */
object SecureSettings {
    fun getInt(key: String, def: Int, resolver: ContentResolver): Int = Settings.Secure.getInt(resolver, key, def)

    /**
     * Writing Secure settings needs the WRITE_SECURE_SETTINGS permission; without it the call
     * throws a SecurityException.
     */
    fun putString(key: String, value: String?) {
        Settings.Secure.putString(ResolverHolder.getResolver(), key, value)
    }

    fun putInt(key: String, value: Int) {
        Settings.Secure.putInt(ResolverHolder.getResolver(), key, value)
    }

    fun putFloat(key: String, value: Float) {
        Settings.Secure.putFloat(ResolverHolder.getResolver(), key, value)
    }

    fun putLong(key: String, value: Long) {
        Settings.Secure.putLong(ResolverHolder.getResolver(), key, value)
    }
}
