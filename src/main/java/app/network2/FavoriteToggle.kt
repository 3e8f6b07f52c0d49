/*
 * Posts a favorite add or remove request to the SdkConfig bible endpoint with the client taken
 * from context.second, and returns whatever executing the statement gives.
 */
package app.network2

import com.google.android.gms.internal.play_billing.g0_2
import app.image.SdkConfig
import app.holder.DispatchHolder
import io.ktor.http.contentType
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder

// mode 0 adds the favorite, any other mode removes it
class FavoriteToggle(
    private val mode: Int,
    private val context: DispatchHolder,
    private val body: cs.c0_2,
) {
    suspend operator fun invoke(): Any? {
        val client = context.second as lr.c_2
        val builder = HttpRequestBuilder()
        val url: URLBuilder = builder.url
        // Only mode 0 picks add; mode 1, -1 or any other value picks remove.
        val path = if (mode == 0) "/v1/user/favorite/add" else "/v1/user/favorite/remove"
        h.TextAndRequestHelpers.takeUrlFrom((context.first as SdkConfig).getBibleEndpoint(), path, url)
        builder.contentType(cs.e_2.a)
        @OptIn(io.ktor.utils.io.InternalAPI::class) builder.body = rr.k_2(body)
        // bodyType is cleared, so the request carries no type information for the wrapped body.
        @OptIn(io.ktor.utils.io.InternalAPI::class) builder.bodyType = null
        val statement: HttpStatement = g0_2.y(builder, HttpMethod.Post, builder, client)
        return statement.execute()
    }
}
