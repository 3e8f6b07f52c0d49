/*
 * Suspension frame for collector.b: it stores the resumed result, flags itself as resumed and
 * re-enters b with itself, keeping locator across the suspension.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.coroutines.Continuation;

public final class DispatchContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final bn.q0_2 collector;
    public i00.y_2 locator;

    public Object result;

    public int state;

    public DispatchContinuation(bn.q0_2 dispatchingCollector, Continuation continuation) {
        super(continuation);
        this.collector = dispatchingCollector;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // The sign bit marks a resumption; b gets a null first argument, so it takes its progress
        // from this frame.
        this.state |= Integer.MIN_VALUE;
        return this.collector.b(null, this);
    }
}
