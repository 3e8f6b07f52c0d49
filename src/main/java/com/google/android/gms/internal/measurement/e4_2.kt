package com.google.android.gms.internal.measurement

import app.entity.Token

/** The app's sign-in token checks under this merged name. */
object e4_2 {
    /**
     * True when [token] can still be renewed or moved to the auth center: it carries a refresh token
     * that has not expired.
     */
    @JvmStatic
    fun s(token: Token): Boolean = token.refreshToken.isNotEmpty() && !token.isRefreshTokenExpired()
}
