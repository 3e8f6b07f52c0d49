/*
 * Sets the verify-code check headers on the captured request builder: device information and the
 * app-key signature, with no access token, unlike the password check.
 */
package com.pelnetec.talnenia.network

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.HeadersBuilder

internal class SessionApiCheckVerifyCodeHeaders(
    private val thisGet: HttpRequestBuilder,
    private val api: SessionApi,
    private val appKeySignInfo: String
) : (HeadersBuilder) -> Unit {
    override fun invoke(headers: HeadersBuilder) {
        thisGet.header("X-WS-DeviceInformation", api.sdkConfig.userAgent)
        thisGet.header("X-WS-SignInfo", appKeySignInfo)
    }
}
