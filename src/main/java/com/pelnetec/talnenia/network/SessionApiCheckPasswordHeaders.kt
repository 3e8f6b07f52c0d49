package com.pelnetec.talnenia.network

import com.microsoft.clarity.de.c
import com.microsoft.clarity.de.j
import com.microsoft.clarity.ie.n

internal class SessionApiCheckPasswordHeaders(
    private val thisGet: c,
    private val signPwd: String,
    private val api: SessionApi
) : (n) -> Unit {
    override fun invoke(headers: n) {
        j.b(thisGet, "X-WS-SignInfo", signPwd)
        // The token value is null whenever n() returns null, and j.b then receives null.
        j.b(thisGet, "X-WS-Token", api.sdkConfig.j().n()?.accessToken)
        j.b(thisGet, "X-WS-DeviceInformation", api.sdkConfig.d())
    }
}
