/*
 * Continuation frame for ReadiumReaderActivity.loadPendingHost. holder and argument keep a
 * ReaderNavigator and a value across suspension. invokeSuspend stores the result, sets the sign
 * bit of label, and calls loadPendingHost again.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class PendingLoadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public ReaderNavigator holder;
    public Object argument;
    public Object result;
    public int label;
    public final ReadiumReaderActivity this$0;

    public PendingLoadContinuation(ReadiumReaderActivity readiumReaderActivity, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ReadiumReaderActivity.loadPendingHost(this.this$0, this);
    }
}
