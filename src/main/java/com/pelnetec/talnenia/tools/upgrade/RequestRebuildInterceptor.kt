package com.pelnetec.talnenia.tools.upgrade

import com.microsoft.clarity.pj.b0
import com.microsoft.clarity.pj.v

// Rebuilds the request with its own method and body before proceeding
class RequestRebuildInterceptor : v {
    override fun intercept(chain: v.a_2): b0 {
        val request = chain.f()
        val rebuiltRequest =
            request
                .i()
                .f(request.h(), request.a())
                .b()
        return chain.a(rebuiltRequest)
    }
}
