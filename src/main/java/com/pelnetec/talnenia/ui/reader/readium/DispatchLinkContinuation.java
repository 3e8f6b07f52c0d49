/*
 * Saves the state of the static FixedPageHost.dispatchLink across suspension, keeping the href,
 * the link router, the last result and the label. invokeSuspend re-enters dispatchLink with the
 * host and this object.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import publication.Href;

public final class DispatchLinkContinuation extends ContinuationImpl {
    public Href href;
    public int label;
    public ReaderLinkRouter links;
    public Object result;
    public final FixedPageHost this$0;

    public DispatchLinkContinuation(FixedPageHost fixedPageHost, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = fixedPageHost;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return FixedPageHost.dispatchLink(this.this$0, null, null, null, this);
    }
}
