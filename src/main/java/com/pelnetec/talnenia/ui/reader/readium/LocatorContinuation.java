/*
 * Suspension frame for activity.restoreLocator; index, attempt, locator, label and metrics keep
 * that call's progress while it is suspended, and invokeSuspend resumes it on the same activity.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.Set;

public final class LocatorContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int index;
    public int attempt;
    public i00.y_2 locator;
    public final ReadiumReaderActivity activity;
    public String label;
    public PageMetrics metrics;

    public Object result;

    public int state;

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.state |= Integer.MIN_VALUE;
        Set set = ReadiumReaderActivity.KNOWN_KEYS;
        // Re-entry passes nulls and zero for the value arguments, so restoreLocator draws its
        // state from this frame, which the sign bit marks as resumed.
        return this.activity.restoreLocator(null, null, 0, null, this);
    }

    public LocatorContinuation(ReadiumReaderActivity activity, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.activity = activity;
    }
}
