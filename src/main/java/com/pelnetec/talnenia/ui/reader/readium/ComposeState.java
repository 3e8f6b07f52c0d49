/*
 * Keeps the suspended state of createReaderView between resumptions: activity survives suspension,
 * and label records the resume point.
 */
package com.pelnetec.talnenia.ui.reader.readium;

/** Continuation state of ReaderSupport2.createReaderView. */
public final class ComposeState extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final ReaderSupport2 support;
    public ReadiumReaderActivity activity;
    public Object result;
    public int label;

    public ComposeState(ReaderSupport2 support, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.support = support;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the top bit tells createReaderView that it is being resumed with this object, so
        // it reads its state back from these fields rather than from the null arguments.
        this.label |= 0x80000000;
        Object o = support.createReaderView(null, null, null, null, 0, null, null, null, this);
        if (o == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) {
            return o;
        }
        return new vs.o_2(o);
    }
}
