/*
 * Resumption state for DownloadManager2.runUpdateCycle, with one slot for a TaskRunner. Resuming
 * stores the result, sets label's top bit and calls runUpdateCycle again, passing itself as the
 * continuation.
 */
package com.pelnetec.talnenia.tools.download;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import tw.TaskRunner;

public final class TokenContinuation extends ContinuationImpl {
    public TaskRunner L$0;
    public Object result;
    public int label;
    public final DownloadManager2 this$0;

    public TokenContinuation(DownloadManager2 downloadManager2, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = downloadManager2;
    }

    @Override // kotlin.coroutines.jvm.internal.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return this.this$0.runUpdateCycle(null, null, this);
    }
}
