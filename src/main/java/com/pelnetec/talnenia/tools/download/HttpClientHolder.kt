package com.pelnetec.talnenia.tools.download

import java.net.Proxy
import java.util.concurrent.TimeUnit
import network.fox.Client

/**
 * Process-wide shared [yx.a0_2] client.
 *
 * The client is reused as long as the proxy setting stays the same; when [Client] reports a
 * different proxy, a new client is built from the previous one with the fresh proxy.
 */
object HttpClientHolder {
    private var client: yx.a0_2? = null

    /** Fetch (or rebuild) the shared client using the current proxy setting. */
    @Synchronized
    fun obtainClient(): yx.a0_2 {
        val currentProxy: Proxy? = Client.currentProxy()
        val cur = client
        // Proxies are compared with ==, so a null proxy matches a client built with none, and any
        // change forces a rebuild.
        if (cur != null && cur.m_2 == currentProxy) return cur
        // Without a cached client, a fresh builder gets the user-agent interceptor and 60-second
        // timeouts.
        val builder: yx.z_2 = if (cur != null) cur.a()
        else yx.z_2().apply {
            c.add(UserAgentInterceptor())
            val timeoutUnit = TimeUnit.SECONDS
            a(60L, timeoutUnit)
            b(60L, timeoutUnit)
            A = zx.b_2.b(60L, timeoutUnit)
        }
        // A changed proxy invalidates the builder's cached route state.
        if (currentProxy != builder.m_2) builder.C = null
        builder.m_2 = currentProxy
        // Caching the new client lets later calls with the same proxy reuse it.
        return yx.a0_2(builder).also { client = it }
    }
}
