/*
 * Names of the user-data entries that hold the shared sign-in values.
 */
package com.drabenex.sharedaccount

const val keyAccessToken = "sso_accessToken"
const val keyRefreshToken = "sso_refreshToken"
const val keyVersion = "sso_version"
const val keyReferralGameId = "sso_referralGameId"
const val keyEmail = "sso_email"
const val keyUserId = "sso_userId"
