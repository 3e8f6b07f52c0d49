package com.pelnetec.talnenia.network

import com.microsoft.clarity.de.c
import com.microsoft.clarity.de.j
import com.microsoft.clarity.ie.n

internal class SessionApiLoginHeaders(
    private val thisPost: c,
    private val api: SessionApi,
    private val sign: String
) : (n) -> Unit {
    override fun invoke(headers: n) {
        j.b(thisPost, "X-WS-DeviceInformation", api.sdkConfig.d())
        // The login type is always LoginType.Password here, sent with the caller-supplied sign.
        j.b(thisPost, "X-WS-LoginType", LoginType.Password.value)
        j.b(thisPost, "X-WS-Sign", sign)
    }
}
