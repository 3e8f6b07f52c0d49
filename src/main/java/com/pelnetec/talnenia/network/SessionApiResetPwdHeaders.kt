/*
 * Sets password-reset headers on the captured request builder: device information and the signed
 * password, sent as X-WS-SignInfo; no stored token is read.
 */
package com.pelnetec.talnenia.network

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.HeadersBuilder

internal class SessionApiResetPwdHeaders(
    private val thisPost: HttpRequestBuilder,
    private val api: SessionApi,
    private val signPassword: String
) : (HeadersBuilder) -> Unit {
    override fun invoke(headers: HeadersBuilder) {
        thisPost.header("X-WS-DeviceInformation", api.sdkConfig.userAgent)
        thisPost.header("X-WS-SignInfo", signPassword)
    }
}
