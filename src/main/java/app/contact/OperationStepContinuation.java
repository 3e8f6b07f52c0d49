/*
 * Continuation frame for TaggedDispatcher.executeStaged. It keeps the success and failure
 * callbacks, the operation, its context and a timeout so a staged run can resume mid-way.
 */
package app.contact;

import app.core2.TaggedDispatcher;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class OperationStepContinuation extends ContinuationImpl {
    public Function1 onFailure;
    public Function1 onSuccess;
    public Operation operation;
    public final TaggedDispatcher owner;
    public Object result;
    public OperationContext request;
    public int label;
    public long timeout;

    public OperationStepContinuation(TaggedDispatcher taggedDispatcher, ContinuationImpl continuation) {
        super(continuation);
        this.owner = taggedDispatcher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Five nulls stand for the regular arguments, so state reaches executeStaged only through
        // this frame.
        return this.owner.executeStaged(null, null, null, null, null, this);
    }
}
