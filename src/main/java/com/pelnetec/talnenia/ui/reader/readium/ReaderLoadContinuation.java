/*
 * Resume frame for ReadiumReaderActivity.restoreReaderState that keeps a start time and a
 * ReaderStateHolder across suspensions.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.Set;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReaderLoadContinuation extends ContinuationImpl {
    public long startTime;
    public ReaderStateHolder state;
    public Object result;
    public int label;
    public final ReadiumReaderActivity activity;

    public ReaderLoadContinuation(ReadiumReaderActivity readiumReaderActivity, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.activity = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks the call as a resumption before restoreReaderState is re-entered,
        // with this frame as its only argument.
        this.label |= Integer.MIN_VALUE;
        Set set = ReadiumReaderActivity.trackedKeys;
        return this.activity.restoreReaderState(this);
    }
}
