/*
 * Builds a POST request in a fresh HttpRequestBuilder and returns whatever the final call yields.
 * The steps run in this order: the URL is configured from the path, parameters and options, the
 * body writer is attached, and then the statement is made with the service's client.
 */
package app.alipay

import app.network.ApiService
import app.network.RequestBodyWriter
import app.network.UrlConfigurator
import app.options.RequestOptions
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod

/**
 * Builds a request with the service's client and executes it.
 */
class PostRequestAction(
    private val api: ApiService,
    private val path: String,
    private val firstParam: String,
    private val secondParam: String,
    private val options: RequestOptions,
    private val thirdParam: String,
    private val bodyKey: String,
    private val bodyValue: String,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val client = api.client
        val builder = HttpRequestBuilder()
        val configureUrl = UrlConfigurator(api, builder, path, firstParam, secondParam, options, thirdParam)
        val url = builder.url
        // The URL is configured in place on the builder before the body and method are applied.
        configureUrl.invoke(url, url)
        bc.a_2.q(builder, RequestBodyWriter(builder, api, bodyKey, bodyValue))
        val statement = com.google.android.gms.internal.play_billing.g0_2.y(builder, HttpMethod.Post, builder, client)
        // The untyped result is returned as it is, so callers must cast it.
        return statement.b()
    }
}
