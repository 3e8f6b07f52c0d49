package com.pelnetec.talnenia.network

import com.microsoft.clarity.de.c
import com.microsoft.clarity.de.j
import com.microsoft.clarity.ie.n

internal class SessionApiLoginAnonymousHeaders(
    private val thisPost: c,
    private val api: SessionApi
) : (n) -> Unit {
    override fun invoke(headers: n) {
        j.b(thisPost, "X-WS-DeviceInformation", api.sdkConfig.d())
        // Anonymous login reuses LoginType.Password; the sign comes from sdkConfig instead of the
        // caller.
        j.b(thisPost, "X-WS-LoginType", LoginType.Password.value)
        j.b(thisPost, "X-WS-Sign", api.sdkConfig.i().c())
    }
}
