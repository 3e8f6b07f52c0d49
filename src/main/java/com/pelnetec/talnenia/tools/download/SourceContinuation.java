/*
 * Resumption state for DownloadSession.requestSource, with slots for a SourceRequest and a
 * MeteredWaitPolicy. Resuming stores the result, sets label's top bit and re-enters requestSource
 * with itself.
 */
package com.pelnetec.talnenia.tools.download;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SourceContinuation extends ContinuationImpl {
    public SourceRequest L$0;
    public MeteredWaitPolicy L$1;
    public Object result;
    public int label;
    public final DownloadSession this$0;

    public SourceContinuation(DownloadSession downloadSession, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = downloadSession;
    }

    @Override // kotlin.coroutines.jvm.internal.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return this.this$0.requestSource(null, null, this);
    }
}
