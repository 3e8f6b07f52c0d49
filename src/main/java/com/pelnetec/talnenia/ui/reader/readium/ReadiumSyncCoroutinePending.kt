package com.pelnetec.talnenia.ui.reader.readium

import android.support.v4.media.session.r
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import model.RequestArgs
import model.RequestType
import network.RemoteService
import requests.UrlBlock

// Private functions of ReadiumSyncCoroutine.kt that nothing calls; moved out unchanged (H105): they
// need RemoteService, RequestType, RequestArgs and UrlBlock, which exist nowhere, and
// ReadiumReaderActivity.syncItems, which the activity does not have.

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

private suspend fun android.support.v4.media.session.r.requestWithArgs(id: Long, args: RequestArgs): HttpResponse =
    (c as HttpClient).get {
        url(UrlBlock(this@requestWithArgs, this, id, args))
    }
