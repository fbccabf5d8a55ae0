package app.allowlist

import java.util.Arrays

/**
 * Holds a whitelist array that starts as the constructor's array, or the shared defaults, and can
 * be replaced. equals and hashCode are written out so that arrays are compared by content,
 * covering the constructor array, the current list and the placeholder.
 */
data class LockRange(private val defaultWhiteList: Array<String> = WhiteListDefaults.defaultWhiteList) {
    private var placeholder: Array<String> = arrayOf("")
    /**
     * This starts as the very same array as defaultWhiteList, and getWhiteList hands out this
     * array itself.
     */
    private var whiteList: Array<String> = defaultWhiteList

    fun getWhiteList(): Array<String> {
        return whiteList
    }

    fun setWhiteList(whiteList: Array<String>): Unit {
        this.whiteList = whiteList
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (LockRange::class.java != other?.javaClass) {
            return false
        }
        other as LockRange
        if (!Arrays.equals(defaultWhiteList, other.defaultWhiteList)) {
            return false
        }
        if (!Arrays.equals(whiteList, other.whiteList)) {
            return false
        }
        if (!Arrays.equals(placeholder, other.placeholder)) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Built from the same three arrays that equals compares, so equal objects hash alike.
        return (Arrays.hashCode(defaultWhiteList) * 31 + Arrays.hashCode(whiteList)) * 31 + Arrays.hashCode(placeholder)
    }
}
