/*
 * Resumption state for DownloadManager2.requestUrls. When resumed, it stores the result, sets the
 * top bit of label and re-enters requestUrls, passing itself as the continuation.
 */
package com.pelnetec.talnenia.tools.download;

import java.io.IOException;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FileContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final DownloadManager2 this$0;

    public FileContinuation(DownloadManager2 downloadManager2, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = downloadManager2;
    }

    @Override // kotlin.coroutines.jvm.internal.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return this.this$0.requestUrls(null, this);
    }
}
