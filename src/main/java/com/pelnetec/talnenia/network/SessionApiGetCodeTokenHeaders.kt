package com.pelnetec.talnenia.network

import com.microsoft.clarity.de.c
import com.microsoft.clarity.de.j
import com.microsoft.clarity.ie.n

internal class SessionApiGetCodeTokenHeaders(
    private val thisGet: c,
    private val api: SessionApi
): (n) -> Unit {
    override fun invoke(headers: n) {
        // Only the device information header is passed; no sign or token header.
        j.b(thisGet, "X-WS-DeviceInformation", api.sdkConfig.d())
    }
}
