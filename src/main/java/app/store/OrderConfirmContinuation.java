/*
 * Continuation for OrderConfirmActivity.applyQuoteResult. On resume it stores the incoming value,
 * sets the sign bit of label and calls applyQuoteResult again with null arguments, handing over
 * itself.
 */
package app.store;

import com.pelnetec.talnenia.ui.store.OrderConfirmActivity;

public final class OrderConfirmContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final OrderConfirmActivity activity;
    public int label;
    public Object result;
    public OrderConfirmContinuation(OrderConfirmActivity activity, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.activity = activity;
    }
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The set sign bit lets applyQuoteResult tell that this is a resumed continuation and not
        // a new call.
        this.label |= Integer.MIN_VALUE;
        return this.activity.applyQuoteResult(null, null, this);
    }
}
