package com.pelnetec.talnenia.ui.reader.readium

import android.webkit.WebView
import java.lang.ref.WeakReference

/**
 * One WebView's capture in a snapshot pass: told whether the page is ready, it has the controller
 * copy the view's visible pixels, unless the controller is gone or a newer pass has begun.
 */
internal class CaptureJob(
    private val controller: WeakReference<WebViewSnapshotController>,
    private val token: Long,
    private val generation: Long,
    private val view: WebView,
    private val valid: Boolean,
    private val callback: VisualReadyReporter,
) : (Boolean) -> Unit {
    override fun invoke(ready: Boolean) {
        val target = controller.get() ?: return
        if (target.generation != generation) return
        target.captureView(view, token, generation, ready && valid, callback)
    }
}
