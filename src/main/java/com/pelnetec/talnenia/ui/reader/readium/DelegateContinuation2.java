/*
 * Continuation frame for pa.b_2.H. L$0, L$1 and I$0 keep a PendingRequest, a cx.a_2 and an int
 * across suspension. invokeSuspend records the result, flags label and re-enters H with a null
 * argument.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class DelegateContinuation2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public PendingRequest L$0;
    public cx.a_2 L$1;
    public int I$0;
    public Object result;
    public int label;
    public final pa.b_2 this$0;

    public DelegateContinuation2(pa.b_2 delegate, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = delegate;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.H(null, this);
    }
}
