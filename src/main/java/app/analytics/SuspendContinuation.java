/*
 * Coroutine continuation that carries dispatch's working values in public fields and, when
 * resumed, feeds the result back into DispatchHolder.dispatch.
 */
package app.analytics;

import app.dialog.DialogResultCallback;
import app.holder.DispatchHolder;
import app.util9.TaskDispatcher;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Holds the suspended state of DispatchHolder.dispatch between resumptions.
public final class SuspendContinuation extends ContinuationImpl {
    public TaskDispatcher scope;
    public DialogResultCallback owner;
    public String tag;
    public Object result;
    public int state;
    public final DispatchHolder holder;

    public SuspendContinuation(DispatchHolder holder, ContinuationImpl continuation) {
        super(continuation);
        this.holder = holder;
    }

    /**
     * Sets the sign bit of state, then re-enters dispatch with null for the first three arguments,
     * so anything needed after resuming must come from these fields.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return this.holder.dispatch(null, null, null, this);
    }
}
