/*
 * Keeps the suspended state of FixedPageHost.canRenderWebView. invokeSuspend saves the delivered
 * result, sets label's top bit to mark a resumption and hands control back to canRenderWebView
 * with this object.
 */
package com.pelnetec.talnenia.ui.reader.readium;

/** Continuation state of FixedPageHost.canRenderWebView. */
public final class LoginStep extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final FixedPageHost host;

    public LoginStep(FixedPageHost reader, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.host = reader;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return host.canRenderWebView(null, this);
    }
}
