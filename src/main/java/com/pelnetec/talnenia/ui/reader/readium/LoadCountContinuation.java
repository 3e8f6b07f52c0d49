/*
 * Keeps the suspended state of ReadiumReaderActivity.loadCount. previous carries a string across
 * the suspension point, and invokeSuspend records the result, sets label's top bit and calls
 * loadCount again, which restores its locals from here.
 */
package com.pelnetec.talnenia.ui.reader.readium;

/** Continuation state of ReadiumReaderActivity.loadCount. */
public final class LoadCountContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public String previous;
    public Object result;
    public int label;
    public final ReadiumReaderActivity xx;

    public LoadCountContinuation(ReadiumReaderActivity xx, kotlin.coroutines.jvm.internal.ContinuationImpl cont) {
        super(cont);
        this.xx = xx;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return xx.loadCount(null, 0L, this);
    }
}
