/*
 * Tests SharedAuthenticatorAccountService's stored account. Each setAccount replaces the access
 * token, refresh token and referral game id and raises the version by one. revokeAccount clears
 * these values and raises the version only when an account exists. The tests also check that a
 * fresh instance reads the same stored account, and that production and staging accounts stay
 * separate. Most checks build a new service, so they read what was stored, not the state of one
 * instance.
 */
package com.drabenex.sharedaccount

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedAuthenticatorAccountServiceTest {

    /**
     * Defaults to the production environment. Each call creates a new instance over the same
     * application.
     */
    private fun service(isProductionEnvironment: Boolean = true): AccountService =
            SharedAuthenticatorAccountService(RuntimeEnvironment.getApplication(), isProductionEnvironment)

    /**
     * Compares all four values in one list, so a failure shows every value at once.
     */
    private fun assertAccount(expected: List<Any?>, service: AccountService) =
            assertEquals(expected, listOf(service.accessToken, service.refreshToken, service.referralGameId, service.version))

    @Test
    fun setAccountCreatesTheAccountThenReplacesItsValues() {
        val service = service()
        service.setAccount("access1", "refresh1", "game1")
        assertAccount(listOf("access1", "refresh1", "game1", 1), service)
        service.setAccount("access2", "refresh2", "game2")
        assertAccount(listOf("access2", "refresh2", "game2", 2), service)
    }

    @Test
    fun anotherInstanceReadsTheSharedAccount() {
        // With no account stored, the values are null and the version is 0.
        assertAccount(listOf(null, null, null, 0), service())
        service().setAccount("access", "refresh", "game")
        assertAccount(listOf("access", "refresh", "game", 1), service())
    }

    @Test
    fun revokeClearsTheValuesAndBumpsTheVersionOnlyWithAnAccount() {
        val service = service()
        service.revokeAccount()
        assertAccount(listOf(null, null, null, 0), service)
        service.setAccount("access", "refresh", "game")
        service.revokeAccount()
        // The version is 2: one for the set and one for this revoke. The first revoke found no
        // account and left it at 0.
        assertAccount(listOf(null, null, null, 2), service)
    }

    @Test
    fun productionAndStagingAccountsStayApart() {
        service(true).setAccount("prod", "prodRefresh", "prodGame")
        // The staging service sees nothing of the production account.
        assertAccount(listOf(null, null, null, 0), service(false))
        service(false).setAccount("stg", "stgRefresh", "stgGame")
        // Each environment keeps its own version, so both are 1 after one set each.
        assertAccount(listOf("prod", "prodRefresh", "prodGame", 1), service(true))
        assertAccount(listOf("stg", "stgRefresh", "stgGame", 1), service(false))
    }
}
