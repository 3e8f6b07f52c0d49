/*
 * Holds the suspended state of ReadiumReaderActivity.restorePosition, including the saved
 * position, so that each resume feeds its result back into that same function.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ActivityResumeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public ReadiumBookmarkPagePosition position;
    public final ReadiumReaderActivity activity;

    public ActivityResumeContinuation(ReadiumReaderActivity readiumReaderActivity, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.activity = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks this as a resume, so restorePosition can recognize
        // and reuse this frame.
        this.label |= Integer.MIN_VALUE;
        return ReadiumReaderActivity.restorePosition(this.activity, null, this);
    }
}
