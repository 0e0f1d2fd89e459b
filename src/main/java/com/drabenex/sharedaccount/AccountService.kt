/*
 * Declares the stored shared sign-in tokens, a version number, and ways to set or clear them.
 */
package com.drabenex.sharedaccount

interface AccountService {
    val accessToken: String?
    val refreshToken: String?
    val referralGameId: String?
    val version: Int

    fun setAccount(accessToken: String, refreshToken: String, referralGameId: String)
    fun revokeAccount()
}
