/*
 * Saves the state of the static ReadiumReaderActivity.prepareState across suspension, which is
 * only the last result and the label. invokeSuspend stores the value, flags the resumption in the
 * sign bit of label and re-enters prepareState.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PrepareStateContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ReadiumReaderActivity this$0;

    public PrepareStateContinuation(ReadiumReaderActivity readiumReaderActivity, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ReadiumReaderActivity.prepareState(this.this$0, null, this);
    }
}
