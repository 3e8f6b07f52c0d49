/*
 * Keeps the suspension state of FixedPageHost.awaitImagesSettled. On resume it saves the delivered
 * value and calls awaitImagesSettled with this object, so the method continues from its saved
 * label.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoaderContinuation extends ContinuationImpl {
    public Object result;
    public int stateBits;
    public final FixedPageHost host;

    public LoaderContinuation(FixedPageHost host, ContinuationImpl continuation) {
        super(continuation);
        this.host = host;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flag a resumed call for the suspend state machine
        stateBits = stateBits | 0x80000000;
        return FixedPageHost.awaitImagesSettled(host, null, false, this);
    }
}
