/*
 * Continuation frame for ActionQueue.runActions: it holds that suspending method's locals, such as
 * counters, a layout node and a values array, across suspension, and re-enters runActions when
 * resumed.
 */
package app.effects;

import a2.Bounds;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation extends ContinuationImpl {
    public int count;
    public int index;

    public Bounds layoutNode;
    public Object[] values;
    public Object result;
    public final app.effects.ActionQueue owner;
    public int label;

    public ResumeContinuation(ActionQueue worklet, ContinuationImpl completion) {
        super(completion);
        this.owner = worklet;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks this frame as being resumed, the Kotlin coroutine
        // convention that lets runActions reuse it instead of wrapping a new frame.
        this.label |= Integer.MIN_VALUE;
        return this.owner.runActions(null, this);
    }
}
