/*
 * Suspension frame for ObjectHolder.load that keeps one Body local across a suspension. On resume
 * it records the value and calls load again with itself.
 */
package app.epub;

import app.body.Body;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationC extends ContinuationImpl {
    public Body L$0;
    public int label;
    public Object result;
    public final ObjectHolder this$0;

    public ContinuationC(ObjectHolder objectHolder, ContinuationImpl completion) {
        super(completion);
        this.this$0 = objectHolder;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit marks a resume without disturbing the stored resume point.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.load(null, this);
    }
}
