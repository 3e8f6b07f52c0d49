/*
 * Resume frame for FlowEmitter.emit: on resumption it keeps the result, flags the label with its
 * sign bit and calls emit again, passing null and this frame as the continuation.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowEmitContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final FlowEmitter emitter;

    public FlowEmitContinuation(FlowEmitter flowEmitter, Continuation continuation) {
        super(continuation);
        this.emitter = flowEmitter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.emitter.emit(null, this);
    }
}
