/*
 * Suspension frame for StripePaymentFragment.runPaymentFlow. It keeps a string key and the
 * PaymentOrder request alive between suspensions.
 */
package app.store;

import app.payment.PaymentOrder;

public final class SyncContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public String key;
    public int labelBits;
    public final StripePaymentFragment owner;
    public PaymentOrder request;
    public Object result;

    public SyncContinuation(StripePaymentFragment stripePaymentFragment, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = stripePaymentFragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // With the sign bit set, runPaymentFlow treats this object as its own resumed frame. It is
        // therefore called with nothing but the continuation.
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.runPaymentFlow(this);
    }
}
