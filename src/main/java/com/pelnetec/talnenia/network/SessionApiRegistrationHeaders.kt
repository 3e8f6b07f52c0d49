package com.pelnetec.talnenia.network

import com.microsoft.clarity.de.c
import com.microsoft.clarity.de.j
import com.microsoft.clarity.ie.n

internal class SessionApiRegistrationHeaders(
    private val thisPost: c,
    private val api: SessionApi,
    private val signInfo: String
) : (n) -> Unit {
    /**
     * Registration passes device information and signInfo only; no access token header is
     * involved.
     */
    override fun invoke(headers: n) {
        j.b(thisPost, "X-WS-DeviceInformation", api.sdkConfig.d())
        j.b(thisPost, "X-WS-SignInfo", signInfo)
    }
}
