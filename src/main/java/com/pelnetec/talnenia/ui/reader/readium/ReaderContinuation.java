/*
 * Keeps the locals that loadInitialContent needs while suspended: a legacy location, a pending id,
 * two BookContent values and a resume label. On resume, invokeSuspend stores the delivered value
 * and calls loadInitialContent again with this object.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReaderContinuation extends ContinuationImpl {
    public LegacyLocation firstState;
    public String pendingId;
    public BookContent pendingResult;
    public BookContent secondState;
    public int resumeLabel;
    public Object result;
    public int stateBits;
    public final ReadiumReaderActivity activity;

    public ReaderContinuation(ReadiumReaderActivity activity, ContinuationImpl continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flag a resumed call for the suspend state machine
        stateBits = stateBits | 0x80000000;
        return activity.loadInitialContent(this);
    }
}
