/*
 * Suspension frame for ReadiumDiskCache.findFirst; the target, predicate, iterator, current
 * element and index fields keep that call's progress between suspensions, and invokeSuspend
 * resumes it.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.Iterator;

import kotlin.jvm.functions.Function0;

public final class FindFirstContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public FixedPageRenderTarget target;
    public Function0 predicate;
    public Iterator iterator;
    public Object current;
    public int index;
    public final ReadiumDiskCache diskCache;

    public Object result;

    public int state;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        // Both value arguments are null on re-entry; findFirst rebuilds them from this frame, and
        // the sign bit set above tells it this is a resumption.
        return this.diskCache.findFirst(null, null, this);
    }

    public FindFirstContinuation(ReadiumDiskCache readiumDiskCache, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.diskCache = readiumDiskCache;
    }
}
