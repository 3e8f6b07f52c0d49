package com.pelnetec.talnenia.network

import com.microsoft.clarity.de.c
import com.microsoft.clarity.de.j
import com.microsoft.clarity.ie.n

internal class SignInfoHeaders(
    private val request: c,
    private val api: TalneNiaApi,
) : (n) -> Unit {
    override fun invoke(headers: n) {
        j.b(request, "X-WS-Sign", api.sdkConfig.i().g())
    }
}
