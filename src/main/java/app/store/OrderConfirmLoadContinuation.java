/*
 * Continuation for OrderConfirmActivity.fetchGuideUrl. selectedId gives the suspended call a slot
 * for a long value. invokeSuspend stores the resumed value, sets the sign bit of label and
 * re-enters fetchGuideUrl with 0L and itself.
 */
package app.store;

import com.pelnetec.talnenia.ui.store.OrderConfirmActivity;

public final class OrderConfirmLoadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final OrderConfirmActivity activity;
    public long selectedId;
    public int label;
    public Object result;
    public OrderConfirmLoadContinuation(OrderConfirmActivity activity, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.activity = activity;
    }
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        OrderConfirmActivity orderConfirmActivity = this.activity;
        String str = OrderConfirmActivity.PROCESS_TOKEN;
        // The 0L argument is a placeholder on re-entry; the resumed call works from the state held
        // in this continuation.
        return orderConfirmActivity.fetchGuideUrl(0L, this);
    }
}
