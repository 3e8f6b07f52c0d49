/*
 * Carries bindNavigator's suspension state, including the navigator it was working with. On resume
 * it saves the delivered value in result and calls bindNavigator again with this object as its
 * continuation.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ActivityViewContinuation extends ContinuationImpl {
    /**
     * Saved across the suspension so bindNavigator can pick it back up after resuming.
     */
    public ReaderNavigator navigator;
    public Object result;
    public int stateBits;
    public final ReadiumReaderActivity activity;

    public ActivityViewContinuation(ReadiumReaderActivity activity, ContinuationImpl continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flag a resumed call for the suspend state machine
        stateBits = stateBits | 0x80000000;
        return activity.bindNavigator(null, this);
    }
}
