/*
 * Sends a GET sentence search. The client comes from the context, and SentenceSearchUrlBuilder,
 * given the same context and rb, fills the request's URL and parameters. run returns what
 * execute() gives back.
 */
package app.network2

import android.support.v4.media.session.r
import com.google.android.gms.internal.play_billing.g0_2
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod

class SentenceSearchCoroutine(
    private val context: r,
    private val resourceId: String,
    private val text: String,
    private val page: Int,
    private val pageSize: Int,
) {
    suspend fun run(): Any? {
        val http = context.c as HttpClient
        val rb = HttpRequestBuilder()
        val url = SentenceSearchUrlBuilder(context, rb, resourceId, text, page, pageSize)
        rb.url(url)
        return g0_2.y(rb, HttpMethod.Get, rb, http).execute()
    }

}
