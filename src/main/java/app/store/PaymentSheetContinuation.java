/*
 * Suspension frame for StripePaymentFragment.buildConfiguration. It carries a
 * PaymentSheet.Configuration.Builder across the suspension point.
 */
package app.store;

import com.stripe.android.paymentsheet.PaymentSheet;

public final class PaymentSheetContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public PaymentSheet.Configuration.Builder builder;
    public int labelBits;
    public final StripePaymentFragment owner;
    public Object result;

    public PaymentSheetContinuation(StripePaymentFragment stripePaymentFragment, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = stripePaymentFragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells buildConfiguration that it is resuming with this frame rather than
        // starting fresh. Only the continuation is passed back in.
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.buildConfiguration(this);
    }
}
