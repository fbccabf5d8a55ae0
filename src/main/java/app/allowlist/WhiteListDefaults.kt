/*
 * Holds the default whitelist, read once from AllowListContract.
 */
package app.allowlist

import contract.AllowListContract

object WhiteListDefaults {
    val defaultWhiteList: Array<String> = AllowListContract.defaultWhiteList()
}
