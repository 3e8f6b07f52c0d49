package com.pelnetec.talnenia.tools.download

import java.net.Proxy
import java.util.concurrent.TimeUnit
import p67.fox.Client
import okhttp3.OkHttpClient

/**
 * Process-wide shared [OkHttpClient].
 *
 * The client is reused as long as the proxy setting stays the same; when [Client] reports a
 * different proxy, a new client is built from the previous one with the fresh proxy.
 */
object HttpClientHolder {
    private var client: OkHttpClient? = null

    /** Fetch (or rebuild) the shared client using the current proxy setting. */
    @Synchronized
    fun obtainClient(): OkHttpClient {
        val currentProxy: Proxy? = Client.currentProxy()
        val cur = client
        // Proxies are compared with ==, so a null proxy matches a client built with none, and any
        // change forces a rebuild.
        if (cur != null && cur.proxy == currentProxy) return cur
        // Without a cached client, a fresh builder gets the user-agent interceptor and 60-second
        // timeouts.
        val builder: OkHttpClient.Builder = if (cur != null) cur.newBuilder()
        else OkHttpClient.Builder().apply {
            addInterceptor(UserAgentInterceptor())
            val timeoutUnit = TimeUnit.SECONDS
            connectTimeout(60L, timeoutUnit)
            readTimeout(60L, timeoutUnit)
            writeTimeout(60L, timeoutUnit)
        }
        // A changed proxy invalidates the builder's cached route state (proxy() drops it).
        builder.proxy(currentProxy)
        // Caching the new client lets later calls with the same proxy reuse it.
        return builder.build().also { client = it }
    }
}
