package com.pelnetec.talnenia.network

import com.microsoft.clarity.de.c
import com.microsoft.clarity.de.j
import com.microsoft.clarity.ie.n

internal class SessionApiCheckVerifyCodeHeaders(
    private val thisGet: c,
    private val api: SessionApi,
    private val appKeySignInfo: String
) : (n) -> Unit {
    /**
     * Pairs each X-WS header name with its value: device information from sdkConfig and
     * appKeySignInfo.
     */
    override fun invoke(headers: n) {
        j.b(thisGet, "X-WS-DeviceInformation", api.sdkConfig.d())
        j.b(thisGet, "X-WS-SignInfo", appKeySignInfo)
    }
}
