package com.pelnetec.talnenia.network

import com.microsoft.clarity.de.c
import com.microsoft.clarity.de.j
import com.microsoft.clarity.ie.n

internal class SessionApiRefreshTokenHeaders(
    private val thisPost: c,
    private val api: SessionApi,
    private val refreshTokenValue: String
) : (n) -> Unit {
    override fun invoke(headers: n) {
        j.b(thisPost, "X-WS-DeviceInformation", api.sdkConfig.d())
        // Only device information and the refresh token are passed; no X-WS-Token header.
        j.b(thisPost, "X-WS-RefreshToken", refreshTokenValue)
    }
}
