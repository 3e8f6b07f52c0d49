/*
 * Performs a plain GET with the injected HttpClient and returns the whole response body as text.
 */
package com.pelnetec.talnenia.network

import app.image.SdkConfig
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod

/**
 * 无代理 HTTP 客户端
 */
class WDNoProxyApi(
    private val sdkConfig: SdkConfig,
    private val httpClient: HttpClient
) {
    /**
     * 获取文本响应
     * @param url 请求 URL
     * @return 响应文本
     */
    suspend fun getText(url: String): String {
        val requestBuilder = HttpRequestBuilder()
        requestBuilder.url(url)
        requestBuilder.method = HttpMethod.Get
        // Calling execute() without a block buffers the full response, so body<String>() can
        // decode it after the call returns.
        val response = HttpStatement(requestBuilder, httpClient).execute()
        return response.body<String>()
    }
}
