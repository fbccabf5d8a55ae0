/*
 * Reads and writes typed key/value settings through one process-wide instance, backed either by a
 * private SharedPreferences file or by the SystemSettings and SecureSettings helpers. Each method
 * picks its storage call from the runtime type of the value or default it is given, and a null
 * value or default returns at once without touching storage. Booleans kept in the settings stores
 * are written and read as integers 1 and 0.
 */
package app.wellbeing.util

import android.content.Context
import android.content.SharedPreferences
import com.lanmenix.wellbeing.application.WellBeingApplication
import resolver.ResolverHolder
import settings.SecureSettings
import settings.SystemSettings

class PreferenceStore {
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls to getInstance() still
         * build only one store.
         */
        private val instance: Lazy<PreferenceStore> = lazy { PreferenceStore() }

        fun getInstance(): PreferenceStore {
            return instance.value
        }
    }

    /**
     * Taken once at construction, so the first getInstance() call needs
     * WellBeingApplication.getInstance() to be available.
     */
    private val appContext: Context = WellBeingApplication.getInstance().baseContext

    private val preferences: SharedPreferences by lazy {
        appContext.getSharedPreferences("well_being_app_sp_file", Context.MODE_PRIVATE)
    }

    /**
     * One editor is shared by every write call.
     */
    private val editor: SharedPreferences.Editor by lazy {
        preferences.edit()
    }

    /**
     * The default's runtime class picks the getter; for example, read("k", 5) calls getInt and
     * returns 5 when the key is absent.
     */
    fun <T> read(key: String?, value: T): T {
        value ?: return value
        return when (value) {
            is String -> preferences.getString(key, value)
            is Int -> preferences.getInt(key, value)
            is Boolean -> preferences.getBoolean(key, value)
            is Float -> preferences.getFloat(key, value)
            is Long -> preferences.getLong(key, value)
            else -> preferences.getString(key, value.toString())
        } as T
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> readSecure(key: String, value: T): T {
        value ?: return value
        return when (value) {
            is String -> {
                // A null result from SystemSettings falls back to the caller's default.
                SystemSettings.getString(key, ResolverHolder.getResolver()) ?: value
            }

            is Int -> {
                SystemSettings.getInt(key, value)
            }

            else -> TODO("Not yet implemented")

        } as T
    }

    // Booleans are stored as 1 (true) or 0 (false).
    @Suppress("UNCHECKED_CAST")
    fun <T> readSecureValue(key: String, value: T): T {
        value ?: return value
        return when (value) {
            is Int -> {
                SecureSettings.getInt(key, value, ResolverHolder.getResolver())
            }

            is Boolean -> {
                // The default becomes 1 or 0 and only a stored 1 reads as true, so with default
                // true an absent key gives true while a stored 0 or 2 gives false.
                if (value) {
                    SecureSettings.getInt(key, 1, ResolverHolder.getResolver()) == 1
                } else {
                    SecureSettings.getInt(key, 0, ResolverHolder.getResolver()) == 1
                }
            }

            else -> TODO("Not yet implemented")

        } as T
    }

    fun <T> write(key: String, value: T?): SharedPreferences.Editor? {
        value ?: return null
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply() follows each put, so every call queues its own asynchronous commit.
        editor.apply()
        return editor
    }

    fun <T> writeSecure(key: String, value: T?) {
        value ?: return
        when (value) {
            is String -> SystemSettings.putString(key, value)
            is Int -> SystemSettings.putInt(key, value)
            is Boolean -> SystemSettings.putInt(key, if (value) 1 else 0)
            is Float -> SystemSettings.putFloat(key, value)
            is Long -> SystemSettings.putLong(key, value)
            else -> SystemSettings.putString(key, value.toString())
        }
    }

    /**
     * Writes go to SecureSettings, which is what readSecureValue reads, so a Boolean written here
     * reads back through it.
     */
    fun <T> writeSecureCompat(key: String, value: T?) {
        value ?: return
        when (value) {
            is String -> SecureSettings.putString(key, value)
            is Int -> SecureSettings.putInt(key, value)
            is Boolean -> SecureSettings.putInt(key, if (value) 1 else 0)
            is Float -> SecureSettings.putFloat(key, value)
            is Long -> SecureSettings.putLong(key, value)
            else -> SecureSettings.putString(key, value.toString())
        }
    }
}
