/*
 * Continuation for PurchaseStatusPoller.pollUntilPurchased. Its fields hold the target, the
 * confirm callback and integer counters between resumptions. invokeSuspend stores the resumed
 * value, sets the sign bit of state and re-enters pollUntilPurchased with null arguments.
 */
package app.store;

import kotlin.jvm.functions.Function0;

public final class PurchaseFlowContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public int savedCount;
    public int savedFlag;
    public int savedIndex;
    public Function0 onConfirmed;
    public final PurchaseStatusPoller owner;
    public PurchaseTarget target;
    public Object result;
    public int state;
    public PurchaseFlowContinuation(PurchaseStatusPoller owner, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit goes on state, not on label, so the resume flag for this continuation sits
        // in state.
        this.state |= Integer.MIN_VALUE;
        return this.owner.pollUntilPurchased(null, null, this);
    }
}
