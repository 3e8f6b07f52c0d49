/*
 * Resume frame for the static suspending ReadiumReaderActivity.processEvent: when resumed, it
 * records the result, flags the label with its sign bit, and calls processEvent again with the
 * activity, a null second argument and itself.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReaderActivityContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ReadiumReaderActivity activity;

    public ReaderActivityContinuation(ReadiumReaderActivity readiumReaderActivity, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.activity = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ReadiumReaderActivity.processEvent(this.activity, null, this);
    }
}
