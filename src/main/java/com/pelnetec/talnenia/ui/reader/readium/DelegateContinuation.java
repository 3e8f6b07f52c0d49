/*
 * Holds the resume state for ScrollReaderNavigator.awaitReady: the last resumed value and the
 * label. invokeSuspend stores the value, flags the resumption in the sign bit of label and
 * re-enters awaitReady with this object.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DelegateContinuation extends ContinuationImpl {
    public int label;
    public final ScrollReaderNavigator delegate;
    public Object value;

    public DelegateContinuation(ScrollReaderNavigator scrollReaderNavigator, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.delegate = scrollReaderNavigator;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.label |= Integer.MIN_VALUE;
        return this.delegate.awaitReady(this);
    }
}
