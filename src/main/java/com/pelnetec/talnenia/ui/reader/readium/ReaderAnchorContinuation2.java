/*
 * Saved state of a suspended DrmAwareFetcher.fetch call, with slots for a ContentShim and a
 * FilteredContainer besides the label and result.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import content.ContentShim;

// Continuation state for DrmAwareFetcher.fetch.
public final class ReaderAnchorContinuation2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final DrmAwareFetcher host;
    public Object result;
    public int label;
    public ContentShim shim;
    public FilteredContainer container;

    public ReaderAnchorContinuation2(DrmAwareFetcher drmAwareFetcher, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.host = drmAwareFetcher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Stores the resumption value and sets label's sign bit. It then re-enters fetch with this
        // object as the continuation and null for both other arguments.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.host.fetch(null, null, this);
    }
}
