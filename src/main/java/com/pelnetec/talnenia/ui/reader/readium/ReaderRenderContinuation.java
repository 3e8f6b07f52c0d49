/*
 * Saved state of a suspended ReadiumReaderActivity.render call, holding only the resumption result
 * and the label.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.Set;

// Continuation state for ReadiumReaderActivity.render.
public final class ReaderRenderContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final ReadiumReaderActivity activity;
    public Object result;
    public int label;

    public ReaderRenderContinuation(ReadiumReaderActivity readiumReaderActivity, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.activity = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Records the resumption value and sets label's sign bit. It then re-enters render with
        // null as its first argument and this object as the continuation, so render resumes from
        // the state kept here.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Set set = ReadiumReaderActivity.CONSTANT_SET;
        return this.activity.render(null, this);
    }
}
