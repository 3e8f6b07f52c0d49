/*
 * Continuation frame for ReadiumReaderActivity.awaitPendingAction that keeps the resumed value and
 * state label. invokeSuspend stores the result, sets the sign bit of label to mark a resumption,
 * and re-enters awaitPendingAction with a null argument and itself.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ActivityContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final ReadiumReaderActivity this$0;

    public ActivityContinuation(ReadiumReaderActivity readiumReaderActivity, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ReadiumReaderActivity.awaitPendingAction(this.this$0, null, this);
    }
}
