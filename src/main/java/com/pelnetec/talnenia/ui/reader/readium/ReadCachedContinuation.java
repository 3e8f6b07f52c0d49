/*
 * Keeps the suspended state of the static ResourceResponse.readCached. response is the receiver
 * passed back on each resumption, current holds a response across suspension, and label tracks the
 * resume point.
 */
package com.pelnetec.talnenia.ui.reader.readium;

/** Continuation state of ResourceResponse.readCached. */
public final class ReadCachedContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public ResourceResponse current;
    public int label = 0;
    public Object result;
    public final ResourceResponse response;

    public ReadCachedContinuation(ResourceResponse rv, kotlin.coroutines.jvm.internal.ContinuationImpl swg) { super(swg); this.response = rv; }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return ResourceResponse.readCached(response, this);
    }
}
