/*
 * Keeps the items list of ReadiumReaderActivity.collectItems alive across suspensions, so the
 * function can pick up where it stopped when the awaited value arrives.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.ArrayList;

public final class ReaderListContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public ArrayList items;
    public final ReadiumReaderActivity activity;

    public ReaderListContinuation(ReadiumReaderActivity readiumReaderActivity, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.activity = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label marks a resume, letting collectItems reuse this frame rather than
        // start over.
        this.label |= Integer.MIN_VALUE;
        return ReadiumReaderActivity.collectItems(this.activity, this);
    }
}
