/*
 * Runs a callback once the WebView reports the requested visual state, but only while the page
 * view is not destroyed and its invalidate count is unchanged.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.webkit.WebView;

import kotlin.jvm.functions.Function0;

public final class ReaderVisualStateCallback extends WebView.VisualStateCallback {
    public final long generation;
    public final Function0 onReady;
    public final ReadiumPageView reader;

    public ReaderVisualStateCallback(ReadiumPageView readiumPageView, long generation, Function0 onReady) {
        this.reader = readiumPageView;
        this.generation = generation;
        this.onReady = onReady;
    }

    public void onComplete(long requestId) {
        ReadiumPageView readiumPageView = this.reader;
        // generation is captured when the request is made; if invalidateCount has since moved, the
        // callback belongs to older content and is skipped.
        if (readiumPageView.destroyed || this.generation != readiumPageView.invalidateCount) {
            return;
        }
        this.onReady.invoke();
    }
}
