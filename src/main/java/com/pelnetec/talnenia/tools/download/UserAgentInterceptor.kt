/*
 * Sets each outgoing OkHttp request's User-Agent from the SDK config, and adds X-Forwarded-For
 * when a client IP is known.
 */
package com.pelnetec.talnenia.tools.download

import okhttp3.Interceptor
import okhttp3.Response
import app.tts4.SdkInitializer

class UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The config is read on every request, so a change applies to the next call.
        val userAgent = SdkInitializer.requireSdk().config.userAgent
        val clientIp = SdkInitializer.requireSdk().config.clientInfo.clientIp
        val newRequest = request.newBuilder()
            .header("User-Agent", userAgent)
            .apply {
                if (clientIp.isNotEmpty()) header("X-Forwarded-For", clientIp)
            }
            .build()
        return chain.proceed(newRequest)
    }
}
