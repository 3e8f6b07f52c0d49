package com.pelnetec.talnenia.network

import com.microsoft.clarity.de.c
import com.microsoft.clarity.de.j
import com.microsoft.clarity.ie.n

internal class DeviceInfoHeaders(
    private val request: c,
    private val api: TalneNiaApi,
) : (n) -> Unit {
    override fun invoke(headers: n) {
        j.b(request, "X-WS-DeviceInformation", api.sdkConfig.d())
    }
}
