/*
 * Keeps a view and a rect across suspensions of ReadiumReaderActivity.measureViewBounds.
 * invokeSuspend records the resumed value, flags label with the sign bit and calls
 * measureViewBounds again with this continuation.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.graphics.RectF;
import android.view.View;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RectSuspendContinuation extends ContinuationImpl {

    public final ReadiumReaderActivity activity;

    public int label;

    public Object result;

    public View view;

    public RectF rect;

    public RectSuspendContinuation(ReadiumReaderActivity readiumReaderActivity, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.activity = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Unlike ReaderSuspendContinuation2, the result is returned without wrapping.
        return ReadiumReaderActivity.measureViewBounds(this.activity, null, null, this);
    }
}
