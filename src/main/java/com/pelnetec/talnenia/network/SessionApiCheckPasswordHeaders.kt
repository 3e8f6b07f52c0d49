/*
 * Sets the password-check headers on the captured request builder: signed password, stored access
 * token and device information. Without a stored token, Ktor's header helper skips X-WS-Token.
 */
package com.pelnetec.talnenia.network

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.HeadersBuilder

internal class SessionApiCheckPasswordHeaders(
    private val thisGet: HttpRequestBuilder,
    private val signPwd: String,
    private val api: SessionApi
) : (HeadersBuilder) -> Unit {
    override fun invoke(headers: HeadersBuilder) {
        thisGet.header("X-WS-SignInfo", signPwd)
        thisGet.header("X-WS-Token", api.sdkConfig.userSettings.readToken()?.accessToken)
        thisGet.header("X-WS-DeviceInformation", api.sdkConfig.userAgent)
    }
}
