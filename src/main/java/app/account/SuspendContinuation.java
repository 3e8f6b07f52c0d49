/*
 * Continuation that lets ActionKind.resumeWhenActive continue after a suspension. It carries the
 * method and source fields between steps, and it keeps a result and a step label.
 */
package app.account;

import analytics.AuthAttempt;
import app.core3.BookStoreHelper;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
    public final ActionKind actionKind;

    public Object result;
    public int label;
    public AuthAttempt method;
    public BookStoreHelper source;

    public SuspendContinuation(ActionKind actionKind, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.actionKind = actionKind;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The value delivered on resume is saved first, so the call below can read it from this
        // object.
        this.result = obj;
        // Setting the sign bit keeps the step number in the lower bits and marks this call as a
        // resume.
        this.label |= Integer.MIN_VALUE;
        // Both arguments are null because the state to use comes from this continuation, not from
        // new input.
        return this.actionKind.resumeWhenActive(null, null, this);
    }
}
