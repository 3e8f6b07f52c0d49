/*
 * Keeps the suspended state of ReadiumReaderActivity.navigate. navigator is held across
 * suspension, and invokeSuspend stores the result, sets label's top bit to mark a resumption and
 * calls navigate again.
 */
package com.pelnetec.talnenia.ui.reader.readium;

/** Continuation state of ReadiumReaderActivity.navigate. */
public final class ReaderNavContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public ReaderNavigator navigator;
    public Object result;
    public int label;
    public final ReadiumReaderActivity xx;

    public ReaderNavContinuation(ReadiumReaderActivity xx, kotlin.coroutines.jvm.internal.ContinuationImpl cont) { super(cont); this.xx = xx; }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return xx.navigate(null, this);
    }
}
