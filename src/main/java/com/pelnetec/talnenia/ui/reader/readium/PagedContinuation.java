/*
 * Holds the state of FixedPageView.resolveFocusPoint across suspension, including the view it was
 * working on. Each resume saves the delivered value and calls resolveFocusPoint again with this
 * object.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PagedContinuation extends ContinuationImpl {
    /**
     * Copy of the view saved across the suspension point, kept apart from the final owner field.
     */
    public FixedPageView pagedOwner;
    public Object result;
    public int stateBits;
    public final FixedPageView owner;

    public PagedContinuation(FixedPageView owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flag a resumed call for the suspend state machine
        stateBits = stateBits | 0x80000000;
        return FixedPageView.resolveFocusPoint(owner, this);
    }
}
