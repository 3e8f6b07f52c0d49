/*
 * Suspend helpers for the reader: a favorites-list HTTP request, clearing native TTS highlights
 * from the rendered page, and passing items to the sync service.
 */
package com.pelnetec.talnenia.ui.reader.readium

import core.ApiService
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.http.takeFrom
import app.tts4.SdkInitializer

/**
 * Sends lastUpdateTime as a query parameter and returns the raw response, so the caller checks the
 * status and reads the body.
 */
suspend fun ApiService.getFavoriteList(lastUpdateTime: Long): HttpResponse {
    return client.get {
        url { takeFrom(config.baseUrl() + "/v1/user/favorite/list") }
        parameter("lastUpdateTime", lastUpdateTime)
    }
}

suspend fun ReadiumReaderActivity.hideNativeTtsHighlights(generation: Long) {
    nativeTtsKey = null
    lastMitTtsDecorations = emptyList()
    // The script stamps the generation on the root element, deletes the 'wd-tts-native' highlight
    // only where the CSS Highlight API exists, and removes its style element and pending flag.
    evaluateJavascript("""
        (function(){
          var root = document.documentElement;
          root.dataset.wdTtsPaintGeneration = '$generation';
          if (window.CSS && CSS.highlights) CSS.highlights.delete('wd-tts-native');
          var oldNativeStyle = document.getElementById('wd-tts-native-style');
          if (oldNativeStyle) oldNativeStyle.remove();
          delete root.dataset.wdTtsPaintPending;
          return $generation;
        })();
        """.trimIndent())
    // An empty list clears the navigator's decorations in the "wd-tts" group.
    decorationNavigator?.applyDecorations(emptyList(), "wd-tts")
}

/**
 * Wraps the single id in a list for the service's ids argument.
 */
suspend fun syncItems(items: ArrayList<Any>, id: Long) =
    SdkInitializer.components().syncService.sync(items, ids = arrayListOf(id))
