/*
 * Keeps the state of FixedPageHost.settleWebView across suspension, including the WebView it
 * handles. Each resume stores the delivered value and calls settleWebView again with this object
 * as the continuation.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.webkit.WebView;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class WebViewContinuation extends ContinuationImpl {
    public WebView webView;
    public Object result;
    public int stateBits;
    public final FixedPageHost host;

    /**
     * Accepts any Continuation as the caller to resume when settleWebView finishes.
     */
    public WebViewContinuation(FixedPageHost host, Continuation continuation) {
        super(continuation);
        this.host = host;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flag a resumed call for the suspend state machine
        stateBits = stateBits | 0x80000000;
        return FixedPageHost.settleWebView(host, null, this);
    }
}
