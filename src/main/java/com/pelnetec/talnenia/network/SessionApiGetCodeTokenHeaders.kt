/*
 * Adds only the device information header, writing it to the captured request builder rather than
 * the HeadersBuilder argument.
 */
package com.pelnetec.talnenia.network

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.HeadersBuilder

internal class SessionApiGetCodeTokenHeaders(
    private val thisGet: HttpRequestBuilder,
    private val api: SessionApi
): (HeadersBuilder) -> Unit {
    override fun invoke(headers: HeadersBuilder) {
        thisGet.header("X-WS-DeviceInformation", api.sdkConfig.userAgent)
    }
}
