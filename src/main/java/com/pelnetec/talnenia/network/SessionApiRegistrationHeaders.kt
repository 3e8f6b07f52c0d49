/*
 * Sets registration headers on the captured request builder: device information and the
 * caller-supplied sign info, with no access token or login type.
 */
package com.pelnetec.talnenia.network

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.HeadersBuilder

internal class SessionApiRegistrationHeaders(
    private val thisPost: HttpRequestBuilder,
    private val api: SessionApi,
    private val signInfo: String
) : (HeadersBuilder) -> Unit {
    override fun invoke(headers: HeadersBuilder) {
        thisPost.header("X-WS-DeviceInformation", api.sdkConfig.userAgent)
        thisPost.header("X-WS-SignInfo", signInfo)
    }
}
