/*
 * Continuation frame for ReaderDelegateWrapper.loadState. invokeSuspend saves the resumed value,
 * marks label with its sign bit, and calls loadState again with this frame so it can continue.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class ReaderRepoContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final ReaderDelegateWrapper this$0;

    public ReaderRepoContinuation(ReaderDelegateWrapper readerDelegateWrapper, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = readerDelegateWrapper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.loadState(this);
    }
}
