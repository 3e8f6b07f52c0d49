/*
 * Holds the suspended state of OrderPaymentManager.pollOrderResult. On resumption it stores the
 * result, sets the sign bit of flags to mark a resume rather than a fresh call, and re-enters
 * pollOrderResult with itself.
 */
package app.alipay;

public final class FlowContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
   public Object result;
   public int flags;
   public final OrderPaymentManager owner;
   public OrderInfo step;

   public FlowContinuation(OrderPaymentManager owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.flags |= Integer.MIN_VALUE;
      return OrderPaymentManager.pollOrderResult(this.owner, null, this);
   }
}
