/*
 * Two suspend calls each point a fresh request builder at a detail path under the SDK's API host,
 * add the language and an id as query preferences, and return the result of execute() on what
 * g0_2.y returns.
 */
package app.network2

import app.helpers.setPath
import app.holder.DispatchHolder
import app.http.RequestMethod
import app.image.SdkConfig
import app.params.putPrefIfNotNull
import io.ktor.client.request.HttpRequestBuilder as RequestBuilder
import app.store2.NetworkClient
import com.google.android.gms.internal.play_billing.g0_2

suspend fun fetchEditorDetail(
    holder: DispatchHolder<SdkConfig, NetworkClient>,
    language: String,
    editorId: Long,
): Any? {
    val client = holder.second
    val builder = RequestBuilder()
    setPath(holder.first.apiHost(), "/v1/editor/detail", builder.url)
    // Both arguments have non-nullable types, so neither can be dropped by the null check for
    // being null.
    builder.putPrefIfNotNull("language", language)
    builder.putPrefIfNotNull("editorId", editorId)
    return g0_2.y(builder, RequestMethod.GET, builder, client).execute()
}

suspend fun fetchPublisherDetail(
    holder: DispatchHolder<SdkConfig, NetworkClient>,
    language: String,
    publisherId: Long,
): Any? {
    val client = holder.second
    val builder = RequestBuilder()
    setPath(holder.first.apiHost(), "/v1/publisher/detail", builder.url)
    builder.putPrefIfNotNull("language", language)
    builder.putPrefIfNotNull("publisherId", publisherId)
    return g0_2.y(builder, RequestMethod.GET, builder, client).execute()
}
