/*
 * Sends a GET product search. run takes the HTTP client from context.second, lets
 * ProductSearchUrlBuilder fill the request's URL and parameters, and returns what execute() gives
 * back.
 */
package app.network2

import app.holder.DispatchHolder
import com.google.android.gms.internal.play_billing.g0_2
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod

class ProductSearchCoroutine(
    private val context: DispatchHolder,
    private val page: Int,
    private val pageSize: Int,
    private val text: String,
    private val language: String?,
    private val orderField: String?,
) {
    suspend fun run(): Any? {
        val http = context.second as HttpClient
        val rb = HttpRequestBuilder()
        val url = ProductSearchUrlBuilder(context, rb, page, pageSize, text, language, orderField)
        // rb is also passed to ProductSearchUrlBuilder, so its parameters land on this same
        // request.
        rb.url(url)
        return g0_2.y(rb, HttpMethod.Get, rb, http).execute()
    }

}
