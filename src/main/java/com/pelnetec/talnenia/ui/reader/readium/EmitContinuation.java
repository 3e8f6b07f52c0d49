/*
 * Continuation frame for FlowEmitter.emit. invokeSuspend saves the resumed value, sets the sign
 * bit of label, and calls emit again with a null value and this frame.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.coroutines.Continuation;

public final class EmitContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final FlowEmitter this$0;

    public EmitContinuation(FlowEmitter flowEmitter, Continuation continuation) {
        super(continuation);
        this.this$0 = flowEmitter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.emit(null, this);
    }
}
