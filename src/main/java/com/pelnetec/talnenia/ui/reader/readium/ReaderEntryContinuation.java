/*
 * Keeps the suspended state of the static ReadiumReaderActivity.enterReader, which saves nothing
 * here beyond the activity. invokeSuspend stores the delivered result, sets label's top bit and
 * resumes enterReader with this object.
 */
package com.pelnetec.talnenia.ui.reader.readium;

/** Continuation state of ReadiumReaderActivity.enterReader. */
public final class ReaderEntryContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public final ReadiumReaderActivity activity;
    public int label;

    public ReaderEntryContinuation(ReadiumReaderActivity activity, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return ReadiumReaderActivity.enterReader(activity, null, this);
    }
}
