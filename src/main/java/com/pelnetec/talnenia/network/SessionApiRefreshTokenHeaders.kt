/*
 * Sets token-refresh headers on the captured request builder: device information and the refresh
 * token supplied at construction; the stored access token is not read here.
 */
package com.pelnetec.talnenia.network

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.HeadersBuilder

internal class SessionApiRefreshTokenHeaders(
    private val thisPost: HttpRequestBuilder,
    private val api: SessionApi,
    private val refreshTokenValue: String
) : (HeadersBuilder) -> Unit {
    override fun invoke(headers: HeadersBuilder) {
        thisPost.header("X-WS-DeviceInformation", api.sdkConfig.userAgent)
        thisPost.header("X-WS-RefreshToken", refreshTokenValue)
    }
}
