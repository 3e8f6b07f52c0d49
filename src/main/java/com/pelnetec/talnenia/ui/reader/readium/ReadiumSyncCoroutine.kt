package com.pelnetec.talnenia.ui.reader.readium

import app.image.SdkConfig as ApiConfig
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.request
import io.ktor.http.takeFrom
import kotlin.jvm.internal.Ref
import entity.store.serializers.ProductType
import app.constants.ContentType
import app.image.SdkConfig

private suspend fun android.support.v4.media.session.r.requestShareLinks(
    productType: ProductType,
    productId: Long,
): HttpResponse =
    (c as HttpClient).get {
        // The endpoint is the configured base URL with a fixed path appended.
        url { takeFrom((this@requestShareLinks.b as ApiConfig).baseUrl() + "/v1/share/links") }
        parameter("productType", productType.value)
        parameter("productId", productId)
    }

/**
 * Requests the progress list and stores the request's trace id header in [traceId].
 */
private suspend fun android.support.v4.media.session.r.requestProgressList(
    lastSyncKey: Long,
    traceId: Ref.ObjectRef<String?>,
): HttpResponse {
    val response = (c as HttpClient).get {
        url { takeFrom((this@requestProgressList.b as ApiConfig).baseUrl() + "/v2/sync/progress/list") }
        parameter("lastSyncKey", lastSyncKey)
    }
    // The trace id comes from the headers of the request that was sent, not from the response. It
    // is null when that header was not set.
    traceId.element = response.request.headers["X-WS-TraceId"]
    return response
}

/**
 * The request step that [app.request.RequestRunner] / ApiCalls run and decode, chosen by [kind]:
 * 3 gets the share links of a product ([first] is its ProductType, [second] its id), 4 gets one
 * page of synced user data after a sync key ([first] is the last applied sync key, [second] the
 * ContentType).
 */
class ReadiumSyncCoroutine(
    private val completion: Any?,
    private val client: android.support.v4.media.session.r,
    private val first: Any?,
    private val second: Any?,
    private val kind: Int,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = when (kind) {
        3 -> client.requestShareLinks(first as ProductType, second as Long)
        4 -> client.requestSyncDownload(first as Long, second as ContentType)
        else -> throw IllegalArgumentException("ReadiumSyncCoroutine kind $kind")
    }
}

/**
 * GET {apiHost}/v1/sync/download: the synced items of [contentType] after [lastSyncKey], at most 50
 * per page (the same query as SyncDownloadUrlBuilder).
 */
private suspend fun android.support.v4.media.session.r.requestSyncDownload(
    lastSyncKey: Long,
    contentType: ContentType,
): HttpResponse =
    (c as HttpClient).get {
        url { takeFrom((this@requestSyncDownload.b as SdkConfig).apiHost + "/v1/sync/download") }
        parameter("lastSyncKey", lastSyncKey)
        parameter("dataType", contentType.value)
        parameter("limit", 50)
    }
