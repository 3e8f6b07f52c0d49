package com.pelnetec.talnenia.ui.reader.readium

import config.ApiConfig
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.request
import io.ktor.http.takeFrom
import kotlin.jvm.internal.Ref
import model.RequestArgs
import model.RequestType
import network.RemoteService
import requests.UrlBlock
import entity.store.serializers.ProductType

/**
 * Runs the sync only while [syncKey] and [epubLocations] are still the activity's latest pending request.
 */
private suspend fun ReadiumReaderActivity.syncIfCurrent(syncKey: Long, epubLocations: List<Any?>) {
        // Both the key and the location list must still match, so a newer request that changes
        // either one drops this sync. The list is compared by contents, not identity.
        if (this.pendingSyncKey != syncKey || this.pendingSyncItems != epubLocations) return
        syncItems(syncKey, epubLocations)
    }

private suspend fun RemoteService.requestByType(type: RequestType, id: Long): HttpResponse =
    (client as HttpClient).get {
        url(UrlBlock(this@requestByType, this, type, id))
    }

private suspend fun android.support.v4.media.session.r.requestWithList(id: Long, items: List<Any?>): HttpResponse =
    (c as HttpClient).get {
        url(UrlBlock(this@requestWithList, id, items, this))
    }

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

private suspend fun android.support.v4.media.session.r.requestWithArgs(id: Long, args: RequestArgs): HttpResponse =
    (c as HttpClient).get {
        url(UrlBlock(this@requestWithArgs, this, id, args))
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
