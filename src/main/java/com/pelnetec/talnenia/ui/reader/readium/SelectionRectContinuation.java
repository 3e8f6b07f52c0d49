/*
 * Keeps the locals of ReadiumReaderActivity.computeSelectionRect alive across suspensions, namely
 * the rect, locator, text, scale, start time, host and target. It then resumes that function with
 * the value it was waiting on.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.graphics.RectF;

public final class SelectionRectContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public RectF rect;
    public sp.k_2 locator;
    public String text;
    public Float scale;
    public long startTime;
    public Object result;
    public int label;
    public ReadiumHost host;
    public uz.d0_2 target;
    public final ReadiumReaderActivity activity;

    public SelectionRectContinuation(ReadiumReaderActivity readiumReaderActivity, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.activity = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit on label marks a resume, so computeSelectionRect reuses this frame.
        this.label |= Integer.MIN_VALUE;
        return ReadiumReaderActivity.computeSelectionRect(this.activity, 0L, null, this);
    }
}
