/*
 * Suspension frame for ReadiumReaderActivity.prepareTts, keeping a count, a step and a wo.p1_2
 * controller across suspension.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class TtsContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int count;
    public wo.p1_2 controller;
    public final ReadiumReaderActivity activity;

    public Object result;

    public int state;

    public int step;

    @Override
    public final Object invokeSuspend(Object obj) {
        Object obj2;
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        // The activity is passed again with a null second argument; the sign bit set above tells
        // prepareTts it is resuming from this frame.
        obj2 = ReadiumReaderActivity.prepareTts(activity, null, this);
        return obj2;
    }

    public TtsContinuation(ReadiumReaderActivity activity, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.activity = activity;
    }
}
