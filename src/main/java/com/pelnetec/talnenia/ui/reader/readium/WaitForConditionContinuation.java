/*
 * Suspension frame for ReadiumDiskCache.waitForCondition, holding the target, condition, a saved
 * state object and an onTimeout callback across suspension, together with the disk cache the
 * static call is made on.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.jvm.functions.Function0;

public final class WaitForConditionContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public FixedPageRenderTarget target;
    public Function0 condition;
    public Object savedState;
    public final ReadiumDiskCache diskCache;

    public Object result;

    public int state;
    public Function0 onTimeout;

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        state |= Integer.MIN_VALUE;
        // Three null arguments are passed on every resumption; the sign bit set just before lets
        // waitForCondition take its inputs from this frame.
        return ReadiumDiskCache.waitForCondition(this.diskCache, null, null, null, this);
    }

    public WaitForConditionContinuation(ReadiumDiskCache readiumDiskCache, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.diskCache = readiumDiskCache;
    }
}
