/*
 * Sets password-login headers on the captured request builder: device information, the password
 * login type and the caller's precomputed signature, which is sent unchanged as X-WS-Sign.
 */
package com.pelnetec.talnenia.network

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.HeadersBuilder

internal class SessionApiLoginHeaders(
    private val thisPost: HttpRequestBuilder,
    private val api: SessionApi,
    private val sign: String
) : (HeadersBuilder) -> Unit {
    override fun invoke(headers: HeadersBuilder) {
        thisPost.header("X-WS-DeviceInformation", api.sdkConfig.userAgent)
        thisPost.header("X-WS-LoginType", LoginType.Password.value)
        thisPost.header("X-WS-Sign", sign)
    }
}
