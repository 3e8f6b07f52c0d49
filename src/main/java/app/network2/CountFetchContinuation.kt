/*
 * Two suspend calls each point a fresh Ktor request builder at a fixed GET path under the SDK's
 * API host, add no query, and return the result of execute() on what g0_2.y returns for that
 * builder and client.
 */
package app.network2

import app.helpers.setPath
import app.holder.DispatchHolder
import app.http.RequestMethod
import app.image.SdkConfig
import io.ktor.client.request.HttpRequestBuilder as RequestBuilder
import app.store2.NetworkClient
import com.google.android.gms.internal.play_billing.g0_2

suspend fun fetchFavoriteCount(holder: DispatchHolder<SdkConfig, NetworkClient>): Any? {
    val client = holder.second
    val builder = RequestBuilder()
    setPath(holder.first.apiHost(), "/v1/user/favorite/count", builder.url)
    return g0_2.y(builder, RequestMethod.GET, builder, client).execute()
}

suspend fun fetchFeedbackList(holder: DispatchHolder<SdkConfig, NetworkClient>): Any? {
    val client = holder.second
    val builder = RequestBuilder()
    setPath(holder.first.apiHost(), "/v1/user/feedback/list", builder.url)
    return g0_2.y(builder, RequestMethod.GET, builder, client).execute()
}
