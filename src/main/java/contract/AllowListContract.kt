package contract

/**
 * Packages of the lock's allow list: [necessaryApps] are always allowed while locked (calls go on),
 * [defaultWhiteList] is the allow list a lock starts from.
 */
object AllowListContract {
    val necessaryApps: Array<String>? = arrayOf("com.android.incallui", "com.android.phone", "com.android.server.telecom")

    fun defaultWhiteList(): Array<String> = arrayOf("com.android.dialer", "com.android.contacts", "com.android.deskclock")
}
