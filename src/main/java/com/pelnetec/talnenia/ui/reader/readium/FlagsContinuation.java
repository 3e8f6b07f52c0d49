/*
 * Suspension frame for ReadiumReaderActivity.applyReaderFlags, keeping the activity and one
 * boolean across suspension.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class FlagsContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final ReadiumReaderActivity activity;
    public boolean flag;

    public Object result;

    public int state;

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.state |= Integer.MIN_VALUE;
        // After the sign bit is set, applyReaderFlags is re-entered with this frame and fixed
        // false arguments, so its progress has to come from the frame.
        return ReadiumReaderActivity.applyReaderFlags(this.activity, false, false, this);
    }

    public FlagsContinuation(ReadiumReaderActivity activity, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.activity = activity;
    }
}
