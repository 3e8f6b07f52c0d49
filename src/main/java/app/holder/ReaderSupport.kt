package app.holder

import app.api.ApiHolder
import app.cysatia.NetworkLogHelper
import app.cysatia.NetworkLogHelper.formatRequestLog
import app.cysatia.NetworkLogHelper.shouldLogRequest
import app.image.SdkConfig
import app.logging.EventLogger
import app.network2.WsHeaderInjector
import app.sync3.SessionManager
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.plugin
import io.ktor.serialization.kotlinx.json.json

/**
 * Kind 27: the builder of the SDK's HTTP clients for [owner] on the engine [engine]. The session
 * code rebuilds the clients through it when the CFT proxy is switched on or off.
 */
class ReaderSupport(val kind: Int, val owner: SdkConfig, val engine: HttpClientEngineFactory<*>) {

    /**
     * A client whose requests get the trace, session and device headers ([WsHeaderInjector]; with
     * no [session] only the trace id). With [networkSummary] every call that the configuration's
     * network log selection admits is logged as one summary line (method, path, trace id, status,
     * latency).
     */
    fun buildSettingsFlow(session: SessionManager?, networkSummary: Boolean): HttpClient {
        val client = HttpClient(engine) {
            install(ContentNegotiation) { json(ApiHolder.json) }
            install(UserAgent) { agent = owner.userAgent }
        }
        val headers = WsHeaderInjector(this, session)
        client.plugin(HttpSend).intercept { request ->
            headers.intercept(request)
            if (!networkSummary) return@intercept execute(request)
            request.attributes.put(NetworkLogHelper.startedAtKey, System.currentTimeMillis())
            val call = execute(request)
            if (owner.shouldLogRequest(call.request.method.value, call.request.url.encodedPath)) {
                EventLogger.info(call.response.formatRequestLog("none"), "Network")
            }
            call
        }
        return client
    }
}
