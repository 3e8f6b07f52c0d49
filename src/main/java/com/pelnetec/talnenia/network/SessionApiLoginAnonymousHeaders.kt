/*
 * Sets anonymous-login headers: device information, the password login type, and a signature
 * produced by sdkConfig.anonymousSign() on each call instead of a caller-supplied one.
 */
package com.pelnetec.talnenia.network

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.HeadersBuilder

internal class SessionApiLoginAnonymousHeaders(
    private val thisPost: HttpRequestBuilder,
    private val api: SessionApi
) : (HeadersBuilder) -> Unit {
    override fun invoke(headers: HeadersBuilder) {
        thisPost.header("X-WS-DeviceInformation", api.sdkConfig.userAgent)
        thisPost.header("X-WS-LoginType", LoginType.Password.value)
        thisPost.header("X-WS-Sign", api.sdkConfig.anonymousSign())
    }
}
