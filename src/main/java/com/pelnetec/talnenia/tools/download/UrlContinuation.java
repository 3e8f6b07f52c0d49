/*
 * Resumption state for DownloadReporter.awaitSource, with slots for a string and a
 * DownloadSession3. Resuming saves the result, sets label's top bit and re-enters awaitSource with
 * this object.
 */
package com.pelnetec.talnenia.tools.download;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UrlContinuation extends ContinuationImpl {
    public String L$0;
    public DownloadSession3 L$1;
    public Object result;
    public int label;
    public final DownloadReporter this$0;

    public UrlContinuation(DownloadReporter downloadReporter, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = downloadReporter;
    }

    @Override // kotlin.coroutines.jvm.internal.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return this.this$0.awaitSource(null, null, this);
    }
}
