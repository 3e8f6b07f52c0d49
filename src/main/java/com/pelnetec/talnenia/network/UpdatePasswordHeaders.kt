/*
 * Puts the given pwdSign string into the X-WS-SignInfo header of the captured request; the headers
 * builder passed to invoke is ignored.
 */
package com.pelnetec.talnenia.network

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.HeadersBuilder

internal class UpdatePasswordHeaders(
    private val request: HttpRequestBuilder,
    private val pwdSign: String
) : (HeadersBuilder) -> Unit {
    override fun invoke(headers: HeadersBuilder) {
        request.header("X-WS-SignInfo", pwdSign)
    }
}
