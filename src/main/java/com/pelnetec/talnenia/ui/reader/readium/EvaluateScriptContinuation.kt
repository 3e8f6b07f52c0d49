/*
 * Runs a script in a WebView and suspends the caller until the script's result arrives, then
 * returns it from evaluate.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.webkit.WebView
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine

class EvaluateScriptContinuation(
    private val webView: WebView,
    private val script: String,
    private val kind: Int,
) {
    // Kind 0 waits in a cancellable suspension; any other kind waits without cancellation support.
    suspend fun evaluate(): Any? {
        when (kind) {
            // Only the ScriptCallback, which receives the continuation, can resume this suspension
            // and supply evaluate's result.
            0 -> return suspendCancellableCoroutine { continuation ->
                webView.evaluateJavascript(script, ScriptCallback(1, continuation))
            }
            else -> return suspendCoroutine { continuation ->
                webView.evaluateJavascript(script, ScriptCallback(2, continuation))
            }
        }
    }
}
