/*
 * Keeps an index and a view across suspensions of the activity's awaitViewReady. invokeSuspend
 * stores the resumed value, sets the sign bit of label and calls awaitViewReady again with this
 * continuation, returning whatever it returns.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.view.View;

import java.util.Set;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ViewSuspendContinuation extends ContinuationImpl {

    public final ReadiumReaderActivity activity;

    public Object result;

    public int label;

    public int index;

    public View view;

    public ViewSuspendContinuation(ReadiumReaderActivity readiumReaderActivity, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.activity = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Set set = ReadiumReaderActivity.REGISTERED_KEYS;
        return this.activity.awaitViewReady(this);
    }
}
