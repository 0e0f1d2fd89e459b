/*
 * Exposes an Android account authenticator through a bound service so that the system account
 * framework can reach it. onBind hands out the authenticator's binder only for the authenticator
 * intent action. The authenticator is built on first bind and kept in a companion field, so later
 * instances of the service reuse that same object. The authenticator does no real work: adding an
 * account from the system only shows a toast, and every other operation returns null.
 */
package com.drabenex.sharedaccount

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.NetworkErrorException
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.widget.Toast

open class AuthenticatorAccountService : Service() {


    companion object {

        /**
         * Shared by every instance of the service, so it keeps the context of whichever instance
         * created it first.
         */
        private var sAccountAuthenticator: AccountAuthenticatorImpl? = null
    }

    /**
     * Any other intent action gets a null binder.
     */
    override fun onBind(intent: Intent): IBinder? =
            if (intent.action == android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT) {
                authenticator!!.iBinder
            } else null

    /**
     * Creates the authenticator on first access and returns the cached one after that.
     */
    private val authenticator: AccountAuthenticatorImpl?
        get() {
            if (sAccountAuthenticator == null)
                sAccountAuthenticator = AccountAuthenticatorImpl(this)
            return sAccountAuthenticator
        }

    private class AccountAuthenticatorImpl(private val context: Context) : AbstractAccountAuthenticator(context) {

        override fun editProperties(response: AccountAuthenticatorResponse, accountType: String): Bundle? = null

        override fun confirmCredentials(response: AccountAuthenticatorResponse, account: Account, options: Bundle): Bundle? = null

        override fun updateCredentials(response: AccountAuthenticatorResponse, account: Account, authTokenType: String, options: Bundle): Bundle? = null

        @Throws(NetworkErrorException::class)
        override fun addAccount(response: AccountAuthenticatorResponse?, accountType: String?, authTokenType: String?, requiredFeatures: Array<String>?, options: Bundle?): Bundle? {
            // Posted to the main looper so the toast is built and shown on the main thread
            // whatever thread called addAccount; no account is created here.
            Handler(Looper.getMainLooper()).post { Toast.makeText(context, R.string.account_toast, Toast.LENGTH_LONG).show() }
            return null
        }

        override fun getAuthTokenLabel(authTokenType: String): String? = null

        @Throws(NetworkErrorException::class)
        override fun getAuthToken(response: AccountAuthenticatorResponse, account: Account, authTokenType: String, options: Bundle): Bundle? = null

        @Throws(NetworkErrorException::class)
        override fun hasFeatures(response: AccountAuthenticatorResponse, account: Account, features: Array<String>): Bundle? = null

    }
}
