/*
 * Carries the resume state of ReadiumReaderActivity.finishPending, holding the last resumed value
 * and the label. invokeSuspend marks a resumption in the sign bit of label and re-enters
 * finishPending with this object.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FinishPendingContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ReadiumReaderActivity this$0;

    public FinishPendingContinuation(ReadiumReaderActivity readiumReaderActivity, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.finishPending(this);
    }
}
