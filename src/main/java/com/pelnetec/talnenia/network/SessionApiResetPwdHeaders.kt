package com.pelnetec.talnenia.network

import com.microsoft.clarity.de.c
import com.microsoft.clarity.de.j
import com.microsoft.clarity.ie.n

internal class SessionApiResetPwdHeaders(
    private val thisPost: c,
    private val api: SessionApi,
    private val signPassword: String
) : (n) -> Unit {
    override fun invoke(headers: n) {
        j.b(thisPost, "X-WS-DeviceInformation", api.sdkConfig.d())
        // The signed password goes out as X-WS-SignInfo, the header other calls use for sign info.
        j.b(thisPost, "X-WS-SignInfo", signPassword)
    }
}
