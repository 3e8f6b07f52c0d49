/*
 * Continuation for a suspended AnimationState.animate call. The target, startValue and onFling
 * fields carry that call's values across the suspension. Resuming stores the result, sets state's
 * sign bit and re-enters animate with this object.
 */
package app.config;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.tuples.ContentSource;

import kotlin.jvm.functions.Function0;

public final class FlingStepContinuation extends ContinuationImpl {

    public ContentSource target;

    public float startValue;

    public Function0 onFling;

    public int state;

    public Object result;

    public final AnimationState owner;

    public FlingStepContinuation(AnimationState animationState, ContinuationImpl continuation) {
        super(continuation);
        this.owner = animationState;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.owner.animate(null, null, this);
    }
}
