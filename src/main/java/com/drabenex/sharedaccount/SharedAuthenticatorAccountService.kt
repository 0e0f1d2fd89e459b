/*
 * Stores shared sign-in tokens as user data on one system account, using a production or staging
 * account name chosen by a constructor flag. Every read and write first looks that account up by
 * type and name. Reads fall back to a default when it is absent, and writes do nothing. A version
 * counter is increased whenever the account is created or its tokens are cleared, so it changes
 * each time the stored tokens are replaced.
 */
package com.drabenex.sharedaccount

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.util.Log

private const val logTag = "SharedAccount"

class SharedAuthenticatorAccountService(private val context: Context, private val isProductionEnvironment: Boolean) : AuthenticatorAccountService(),
        AccountService {

    private val accountType = "com.drabenex.games.account"
    private val accountName = "Drabenex"
    private val stgAccountName = "Drabenex Staging"
    private val password = "password"

    private var accountManager: AccountManager = AccountManager.get(context)

    /**
     * With an existing account, tokens are cleared and the version bumped before the new ones are
     * written, so logging in again moves the version from 1 to 2, for example. With no account,
     * one is created and its version goes from the default 0 to 1.
     */
    override fun setAccount(accessToken: String, refreshToken: String, referralGameId: String) {
        Log.d(logTag, "Is Production Env? $isProductionEnvironment")
        getDrabenexAccountFromAccountManager()?.let {
            revokeAccount()
        } ?: run {
            createAccountFor(getAccountName())
            bumpVersion()
        }
        setAccessToken(accessToken)
        setRefreshToken(refreshToken)
        setReferralGameId(referralGameId)
    }

    override fun revokeAccount() {
        setAccessToken(null)
        setRefreshToken(null)
        setReferralGameId(null)
        bumpVersion()
    }

    override val accessToken: String?
        get() = get(keyAccessToken)
    override val refreshToken: String?
        get() = get(keyRefreshToken)
    override val referralGameId: String?
        get() = get(keyReferralGameId)
    /**
     * A missing account or key yields the default "0", so the first bump writes "1".
     */
    override val version: Int
        get() = get(keyVersion, "0")!!.toInt()


    private fun setAccessToken(accessToken: String?) = save(keyAccessToken, accessToken)

    private fun setRefreshToken(refreshToken: String?) = save(keyRefreshToken, refreshToken)

    private fun setVersion(version: Int) = save(keyVersion, version.toString())

    private fun setReferralGameId(gameId: String?) = save(keyReferralGameId, gameId)

    private fun bumpVersion() {
        val newVersion = version + 1
        Log.d(logTag, "Bumping Version to: $newVersion")
        setVersion(newVersion)
    }

    /**
     * Skipped when the account does not exist, which is why setAccount creates it before writing;
     * a null value is passed straight to setUserData.
     */
    private fun save(key: String?, value: String?) {
        key ?: return
        getDrabenexAccountFromAccountManager()?.let {
            try {
                accountManager.setUserData(it, key, value)
            } catch (e: Exception) {
                Log.e(logTag, e.message!!)
            }
        }
    }

    private fun get(key: String, defaultValue: String? = null): String? = getDrabenexAccountFromAccountManager()?.let {
        accountManager.getUserData(it, key)
    } ?: defaultValue

    /**
     * Matches both the type and the environment-specific name, so a production lookup never
     * returns the staging account and the reverse.
     */
    private fun getDrabenexAccountFromAccountManager(): Account? {
        val list = accountManager.getAccountsByType(accountType)
        if (list.isNotEmpty()) {
            for (account in list) {
                if (account.name == getAccountName())
                    return account
            }
        }
        return null
    }

    private fun createAccountFor(accountName: String): Account {
        val manager = AccountManager.get(context)
        val account = Account(accountName, accountType)
        // The account is added without user data; tokens and version are written afterwards
        // through save.
        manager.addAccountExplicitly(account, password, null)
        return account
    }

    private fun getAccountName(): String {
        return if(isProductionEnvironment) accountName else stgAccountName
    }

}
