/*
 * Continuation frame that keeps a TaskRunner, the step label and the last result across
 * suspension. On resume it re-enters d_2.O with this frame as the only non-null argument.
 */
package app.contact;

import app.concurrent.TaskRunner;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DeferredStepContinuation extends ContinuationImpl {
    public TaskRunner deferred;
    public int label;
    public Object result;

    public DeferredStepContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return com.bumptech.glide.d_2.O(null, null, this);
    }
}
