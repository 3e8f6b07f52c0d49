/*
 * Resumption state for DownloadManager2.executePendingActions, with slots for a pending action, an
 * iterator and an int. On resume it records the result, sets label's top bit and re-enters
 * executePendingActions with itself.
 */
package com.pelnetec.talnenia.tools.download;

import java.io.IOException;
import java.util.Iterator;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class IteratorContinuation extends ContinuationImpl {
    public PendingAction L$0;
    public Iterator L$1;
    public int I$0;
    public Object result;
    public int label;
    public final DownloadManager2 this$0;

    public IteratorContinuation(DownloadManager2 downloadManager2, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = downloadManager2;
    }

    @Override // kotlin.coroutines.jvm.internal.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return this.this$0.executePendingActions(null, this);
    }
}
