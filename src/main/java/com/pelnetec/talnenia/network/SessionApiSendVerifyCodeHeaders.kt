package com.pelnetec.talnenia.network

import com.microsoft.clarity.de.c
import com.microsoft.clarity.de.j
import com.microsoft.clarity.ie.n

internal class SessionApiSendVerifyCodeHeaders(
    private val thisPost: c,
    private val api: SessionApi,
    private val appKeySignInfo: String,
    private val encodCodeToken: String
) : (n) -> Unit {
    override fun invoke(headers: n) {
        j.b(thisPost, "X-WS-DeviceInformation", api.sdkConfig.d())
        j.b(thisPost, "X-WS-SignInfo", appKeySignInfo)
        j.b(thisPost, "X-WS-CodeToken", encodCodeToken)
        // Unlike most calls here, both a code token and the current access token are passed; the
        // token may be null.
        j.b(thisPost, "X-WS-Token", api.sdkConfig.j().n()?.accessToken)
    }
}
