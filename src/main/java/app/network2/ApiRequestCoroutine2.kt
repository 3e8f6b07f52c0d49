/*
 * Issues one HTTP request to the host returned by getTalneNiaApiHost and returns the client's
 * response. The integer label picks the endpoint, and the single Long argument fills either a path
 * segment or a query parameter. The object is itself a parameterless suspend function, so a caller
 * keeps it and invokes it inside a coroutine. Each invocation sends a new request and changes no
 * stored state. The client and the config are read from the r instance through casts on every
 * call, so a wrong runtime type there fails with a ClassCastException only when invoke runs.
 */
package app.network2

import app.image.SdkConfig
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.Parameters
import io.ktor.http.contentType

/** Runs the API request selected by [label], using [arg0] as its id, sync key or timestamp. */
class ApiRequestCoroutine2(
    private val label: Int,
    private val arg0: Long,
    private val createApiRequest: android.support.v4.media.session.r,
) : suspend () -> Any? {
  /**
   * Labels 0 through 10 each select a fixed endpoint, and every other value, negative ones
   * included, falls through to the widget versions request. The response from get or post is
   * returned without its body being read, so status handling is left to the caller.
   */
  override suspend fun invoke(): Any? {
    when (label) {
      // The id goes into the path, so arg0 = 42 requests {host}/v1/store/activity/42.
      0 -> return run {
        val httpClient = createApiRequest.c as HttpClient
        httpClient.get {
          url(
              "${(createApiRequest.b as SdkConfig).getTalneNiaApiHost()}/v1/store/activity/$arg0")
        }
      }
      1 -> return run {
        val httpClient = createApiRequest.c as HttpClient
        httpClient.get {
          url(
              "${(createApiRequest.b as SdkConfig).getTalneNiaApiHost()}/v1/user/feedback/$arg0")
        }
      }
      2 -> return run {
        val httpClient = createApiRequest.c as HttpClient
        httpClient.get {
          url("${(createApiRequest.b as SdkConfig).getTalneNiaApiHost()}/v1/user/order/list")
          parameter("lastUpdateTime", arg0.toString())
        }
      }
      3 -> return run {
        val httpClient = createApiRequest.c as HttpClient
        httpClient.get {
          url(
              "${(createApiRequest.b as SdkConfig).getTalneNiaApiHost()}/v1/user/order/unpaid/$arg0")
        }
      }
      4 -> return run {
        val httpClient = createApiRequest.c as HttpClient
        httpClient.get {
          url("${(createApiRequest.b as SdkConfig).getTalneNiaApiHost()}/v1/store/product/web")
          parameter("productId", arg0)
        }
      }
      5 -> return run {
        val httpClient = createApiRequest.c as HttpClient
        httpClient.get {
          url("${(createApiRequest.b as SdkConfig).getTalneNiaApiHost()}/v1/user/purchasedList")
          parameter("lastSyncKey", arg0)
        }
      }
      6 -> return run {
        val httpClient = createApiRequest.c as HttpClient
        httpClient.get {
          url("${(createApiRequest.b as SdkConfig).getTalneNiaApiHost()}/v1/user/updatedResourceList")
          parameter("lastSyncKey", arg0)
          // This call asks for at most 50 entries after lastSyncKey, so arg0 = 7 yields
          // updatedResourceList?lastSyncKey=7&limit=50.
          parameter("limit", 50)
        }
      }
      7 -> return run {
        val httpClient = createApiRequest.c as HttpClient
        httpClient.post {
          url("${(createApiRequest.b as SdkConfig).getTalneNiaApiHost()}/v1/user/coupon/get")
          contentType(ContentType.Application.Json)
          setBody(FormDataContent(Parameters.build { append("couponId", arg0.toString()) }))
        }
      }
      8 -> return run {
        val httpClient = createApiRequest.c as HttpClient
        httpClient.get {
          url(
              "${(createApiRequest.b as SdkConfig).getTalneNiaApiHost()}/v1/user/wallet/transactions")
          parameter("lastUpdateTime", arg0)
        }
      }
      9 -> return run {
        val httpClient = createApiRequest.c as HttpClient
        httpClient.get {
          url("${(createApiRequest.b as SdkConfig).getTalneNiaApiHost()}/v2/app/widget/containers")
          parameter("syncKey", arg0)
        }
      }
      10 -> return run {
        val httpClient = createApiRequest.c as HttpClient
        httpClient.get {
          url(
              "${(createApiRequest.b as SdkConfig).getTalneNiaApiHost()}/v2/app/widget/details")
          // Widget details is the only request that also sends the config's market value, as
          // language, ahead of syncKey.
          parameter("language", (createApiRequest.b as SdkConfig).market.value)
          parameter("syncKey", arg0)
        }
      }
      else -> return run {
        val httpClient = createApiRequest.c as HttpClient
        httpClient.get {
          url("${(createApiRequest.b as SdkConfig).getTalneNiaApiHost()}/v2/app/widget/versions")
          parameter("syncKey", arg0)
        }
      }
    }
  }
}
