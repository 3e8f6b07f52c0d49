package com.pelnetec.talnenia.network

import com.microsoft.clarity.bg.u
import com.microsoft.clarity.de.c
import com.microsoft.clarity.de.e
import com.microsoft.clarity.fe.g
import com.microsoft.clarity.ie.v
import com.microsoft.clarity.kb.q
import com.microsoft.clarity.rd.a_2
import com.microsoft.clarity.ue.b
import com.microsoft.clarity.uf.j0

/**
 * 无代理 HTTP 客户端
 */
class WDNoProxyApi(
    private val sdkConfig: q,
    private val httpClient: a_2
) {
    /**
     * 获取文本响应
     * @param url 请求 URL
     * @return 响应文本
     */
    suspend fun getText(url: String): String {
        val requestBuilder = c()
        e.c(requestBuilder, url)
        requestBuilder.m(v.b.a())
        val response = g(requestBuilder, httpClient).c()
        val stringType = j0.m(String::class.java)
        val typeInfo = b.b(u.f(stringType), j0.b(String::class.java), stringType)
        return response.t0().a(typeInfo) as String
    }
}
