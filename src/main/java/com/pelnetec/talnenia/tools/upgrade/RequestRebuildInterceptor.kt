package com.pelnetec.talnenia.tools.upgrade

import okhttp3.Response
import okhttp3.Interceptor

// Rebuilds the request with its own method and body before proceeding
class RequestRebuildInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val rebuiltRequest =
            request
                .newBuilder()
                .method(request.method, request.body)
                .build()
        return chain.proceed(rebuiltRequest)
    }
}
