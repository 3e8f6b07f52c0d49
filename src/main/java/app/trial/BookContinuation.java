/*
 * Resume state for SuspendTrialGate.tryAcquire. invokeSuspend stores the resumed value in result,
 * sets the sign bit of label, and calls tryAcquire again with a null first argument and this
 * continuation.
 */
package app.trial;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BookContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final SuspendTrialGate owner;

    public BookContinuation(SuspendTrialGate suspendTrialGate, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = suspendTrialGate;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.tryAcquire(null, this);
    }
}
