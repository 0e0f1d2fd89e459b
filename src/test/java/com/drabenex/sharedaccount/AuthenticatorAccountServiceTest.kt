/*
 * Tests the app's account authenticator service and how it is resolved: it binds only for the
 * authenticator action, and an addAccount call arriving through the system reports an
 * invalid-response error, shows the account toast and creates no account. Both tests reach the
 * service through bind, which finds it the way Android does and checks the metadata's account type
 * before creating it with Robolectric.
 */
package com.drabenex.sharedaccount

import android.Manifest
import android.accounts.AccountManager
import android.accounts.IAccountAuthenticator
import android.accounts.IAccountAuthenticatorResponse
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.xmlpull.v1.XmlPullParser

/**
 * Must equal the accountType attribute in the authenticator metadata, which bind asserts, and is
 * also the type whose accounts the second test counts.
 */
private const val accountType = "com.drabenex.games.account"

@RunWith(RobolectricTestRunner::class)
class AuthenticatorAccountServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * setPackage limits resolution to this app, so resolveService returns its own authenticator
     * rather than another package's.
     */
    private val authenticatorIntent = Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.packageName)

    /** Resolves the authenticator through the manifest, as Android does, and binds it with [intent]. */
    private fun bind(intent: Intent): IBinder? {
        val info = app.packageManager.resolveService(authenticatorIntent, PackageManager.GET_META_DATA)!!.serviceInfo
        val xml = info.loadXmlMetaData(app.packageManager, AccountManager.AUTHENTICATOR_META_DATA_NAME)
        // Skips the document start and any events before the root element, whose attributes hold
        // the account type.
        while (xml.next() != XmlPullParser.START_TAG) continue
        assertEquals(accountType, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"))
        // The class comes from the resolved manifest entry rather than a fixed class, so the test
        // follows whatever the manifest declares.
        val serviceClass = Class.forName(info.name).asSubclass(Service::class.java)
        return Robolectric.buildService(serviceClass).create().get().onBind(intent)
    }

    @Test
    fun onlyTheAuthenticatorActionGetsABinder() {
        assertNotNull(bind(authenticatorIntent))
        // Any other action must get no binder.
        assertNull(bind(Intent("other.action")))
    }

    @Test
    fun addAccountFromTheSystemShowsTheToastAndAddsNoAccount() {
        // Grants the permission the system account manager holds, so the binder call is made as
        // the system would make it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER)
        // Stays 0 unless onError runs, so the assertion below tells a reported error apart from no
        // callback at all.
        var errorCode = 0
        val response = object : IAccountAuthenticatorResponse.Stub() {
            override fun onResult(value: Bundle?) = Unit
            override fun onRequestContinued() = Unit
            override fun onError(code: Int, message: String?) { errorCode = code }
        }
        IAccountAuthenticator.Stub.asInterface(bind(authenticatorIntent)).addAccount(response, accountType, null, null, Bundle())
        // Runs the queued main-thread work, so a toast posted from the call is shown before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AccountManager.ERROR_CODE_INVALID_RESPONSE, errorCode)
        assertEquals(app.getString(R.string.account_toast), ShadowToast.getTextOfLatestToast())
        assertEquals(0, AccountManager.get(app).getAccountsByType(accountType).size)
    }
}
