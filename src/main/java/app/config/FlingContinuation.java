/*
 * Continuation for a suspended AppContainer.fling call. mutator and state hold values across the
 * suspension, result receives the resume value, and resuming sets label's sign bit and then
 * re-enters fling with this object.
 */
package app.config;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.mutation.Mutator;

public final class FlingContinuation extends ContinuationImpl {

    public int label;

    public Mutator mutator;

    public DelayedTask state;

    public Object result;

    public final AppContainer owner;

    public FlingContinuation(AppContainer appContainer, ContinuationImpl continuation) {
        super(continuation);
        this.owner = appContainer;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return AppContainer.fling(this.owner, null, this);
    }
}
