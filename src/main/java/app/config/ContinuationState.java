/*
 * Continuation for a suspended FlingRunner.runWithTimeout call. Its fields keep that call's
 * source, transform and state across the suspension, and resuming re-enters runWithTimeout with
 * this object.
 */
package app.config;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.pointer.Source;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class ContinuationState extends ContinuationImpl {

    public Source source;

    public int state;

    public Function1 transform;

    public Object result;

    public ContinuationState(Continuation continuation) {
        super(continuation);
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks the state as a resumption, following the Kotlin suspend
        // convention, so the re-entered call uses this object instead of wrapping a new one.
        this.state |= Integer.MIN_VALUE;
        return FlingRunner.runWithTimeout(null, 0L, null, this);
    }
}
