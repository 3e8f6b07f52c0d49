/*
 * Continuation for PurchaseStatusPoller.checkPurchaseStatus. It saves the resumed value, sets the
 * sign bit of label and calls checkPurchaseStatus again with a null argument and itself.
 */
package app.store;

public final class PurchaseFlowStepContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public final PurchaseStatusPoller owner;
    public Object result;
    public PurchaseFlowStepContinuation(PurchaseStatusPoller owner, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.checkPurchaseStatus(null, this);
    }
}
