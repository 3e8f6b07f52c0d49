/*
 * Continuation frame for Body.reset, where source keeps a Body local across suspension; when
 * resumed, it flags the label's sign bit and re-enters reset.
 */
package app.reader3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResetContinuation extends ContinuationImpl {
    public Body source;
    public Object result;
    public final Body owner;
    public int label;

    public ResetContinuation(Body transferBody, ContinuationImpl completion) {
        super(completion);
        this.owner = transferBody;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.reset(this);
    }
}
