/*
 * Resumption state for DownloadSession.requestAll, with slots for a DownloadSession3 and a list.
 * Resuming stores the result, sets label's top bit and calls requestAll again with this object as
 * its continuation.
 */
package com.pelnetec.talnenia.tools.download;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PlanContinuation2 extends ContinuationImpl {
    public DownloadSession3 L$0;
    public List L$1;
    public Object result;
    public int label;
    public final DownloadSession this$0;

    public PlanContinuation2(DownloadSession downloadSession, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = downloadSession;
    }

    @Override // kotlin.coroutines.jvm.internal.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return this.this$0.requestAll(null, null, this);
    }
}
