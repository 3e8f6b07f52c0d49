/*
 * Sets send-verify-code headers on the captured request builder: device information, app-key
 * signature, encoded code token and stored access token.
 */
package com.pelnetec.talnenia.network

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.HeadersBuilder

internal class SessionApiSendVerifyCodeHeaders(
    private val thisPost: HttpRequestBuilder,
    private val api: SessionApi,
    private val appKeySignInfo: String,
    private val encodCodeToken: String
) : (HeadersBuilder) -> Unit {
    override fun invoke(headers: HeadersBuilder) {
        thisPost.header("X-WS-DeviceInformation", api.sdkConfig.userAgent)
        thisPost.header("X-WS-SignInfo", appKeySignInfo)
        thisPost.header("X-WS-CodeToken", encodCodeToken)
        // With no stored token the value is null and Ktor adds no header.
        thisPost.header("X-WS-Token", api.sdkConfig.userSettings.readToken()?.accessToken)
    }
}
