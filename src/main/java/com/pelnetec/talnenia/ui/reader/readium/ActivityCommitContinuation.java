/*
 * Holds the suspension state for ReadiumReaderActivity.commitFragment. On resume, invokeSuspend
 * records the delivered value and calls commitFragment again with this object, which lets it
 * continue from the state kept here.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ActivityCommitContinuation extends ContinuationImpl {
    public Object result;
    /**
     * Label bits for commitFragment's state machine; the top bit is set on every resume.
     */
    public int stateBits;
    public final ReadiumReaderActivity activity;

    public ActivityCommitContinuation(ReadiumReaderActivity activity, ContinuationImpl continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flag a resumed call for the suspend state machine
        stateBits = stateBits | 0x80000000;
        return ReadiumReaderActivity.commitFragment(activity, null, null, this);
    }
}
