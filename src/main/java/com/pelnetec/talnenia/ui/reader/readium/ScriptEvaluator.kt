/*
 * Runs scripts inside the page frame and waits for their answers by request id. evaluate stores a
 * deferred under a fresh UUID and posts the script; complete, called from JavaScript, hands the id
 * and result to the dispatcher. cancelAll ends every wait.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.webkit.JavascriptInterface
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

// Sends wd-fixed-evaluate through postMessage and resumes the caller once complete() reports the result.
class ScriptEvaluator(
    val evaluator: WebViewCallbacks,
    val dispatcher: WebViewCallbacks,
) {
    val pendingRequests = LinkedHashMap<String, CompletableDeferred<String?>>()
    var closed = false

    /**
     * Later evaluate calls return null at once, and current waiters receive null.
     */
    fun cancelAll() { closed = true
        val requests = pendingRequests.values.toList()
        pendingRequests.clear()
        requests.forEach { it.complete(null) }
    }

    @JavascriptInterface
    fun complete(requestId: String, result: String) { dispatcher.invoke(SwitchTask(this, requestId, result, 1)) }

    suspend fun evaluate(script: String, timeoutMs: Long): String? {
        if (closed) return null
        val requestId = UUID.randomUUID().toString()
        val response = CompletableDeferred<String?>()
        pendingRequests[requestId] = response
        try {
            evaluator.invoke(
                "document.getElementById('page').contentWindow.postMessage({type:'wd-fixed-evaluate',requestId:'$requestId',script:${JSONObject.quote(script)}}," +
                    "'https://readium_package');",
            )
            // Timing out returns null, the same value as a cancelled request.
            return withTimeoutOrNull(timeoutMs) { response.await() }
        } finally {
            // Runs on success, timeout or cancellation, so no id stays in the map.
            pendingRequests.remove(requestId)
        }
    }
}
