/*
 * Adds the X-WS-Sign header to the captured request, valued from api.sdkConfig.i().g(); the
 * headers builder passed to invoke is left untouched.
 */
package com.pelnetec.talnenia.network

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.HeadersBuilder

internal class SignInfoHeaders(
    private val request: HttpRequestBuilder,
    private val api: TalneNiaApi,
) : (HeadersBuilder) -> Unit {
    override fun invoke(headers: HeadersBuilder) {
        request.header("X-WS-Sign", api.sdkConfig.i().g())
    }
}
