/*
 * Continuation frame for ReadiumReaderActivity.updateReaderState. invokeSuspend records the
 * resumed value, sets the sign bit of label, and calls updateReaderState again with this frame as
 * its only argument.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ReaderUpdateContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final ReadiumReaderActivity this$0;

    public ReaderUpdateContinuation(ReadiumReaderActivity readiumReaderActivity, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.updateReaderState(this);
    }
}
