package com.pelnetec.talnenia.network

import com.microsoft.clarity.ie.g0
import com.microsoft.clarity.ie.j0

internal class TestApiUrlBuilder(
    private val serverUrl: String,
) : (g0, g0) -> Unit {
    override fun invoke(
        urlBuilder: g0,
        builder: g0,
    ) {
        j0.j(urlBuilder, "${serverUrl}/testapi")
    }
}
