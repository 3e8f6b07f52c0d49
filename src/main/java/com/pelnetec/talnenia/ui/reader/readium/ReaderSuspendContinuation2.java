/*
 * The resumption point for ReadiumReaderActivity.loadResult. invokeSuspend saves the resumed
 * value, sets the sign bit of label and re-enters loadResult with this continuation.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReaderSuspendContinuation2 extends ContinuationImpl {

    public final ReadiumReaderActivity activity;

    public int label;

    public Object result;

    public ReaderSuspendContinuation2(ReadiumReaderActivity readiumReaderActivity, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.activity = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object loaded = ReadiumReaderActivity.loadResult(this.activity, null, this);
        // COROUTINE_SUSPENDED is returned unchanged. A finished value is wrapped in a new vs.o_2.
        return loaded == CoroutineSingletons.COROUTINE_SUSPENDED ? loaded : new vs.o_2(loaded);
    }
}
