/*
 * Carries the suspended state of OrderPaymentManager.processPayException between suspensions. The
 * public fields hold the arguments and locals the call keeps while it is paused. On resumption it
 * records the result and sets the sign bit of flags to mark a resume. It then calls
 * processPayException again with this continuation.
 */
package app.alipay;

import app.analytics.OnceReporter;
import com.pelnetec.talnenia.entity.user.InPaymentOrderEntity;
import app.screens.ProviderFunction;
import app.store.OrderConfirmCallback;
import app.sync3.ReferenceDispatcher;
import app.util9.PurchaseAnalyticsContext;
import app.talnenia.functions.DispatchingFunction0;

public final class SubmitContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
   public Object result;
   public int flags;
   public final OrderPaymentManager owner;
   public PurchaseAnalyticsContext request;
   public InPaymentOrderEntity paymentMethod;
   public OrderConfirmCallback callback;
   public com.stripe.android.common.taptoadd.ui.d_2 sheet;
   public DispatchingFunction0 customer;
   public ProviderFunction session;
   public OnceReporter resultHandler;
   public ReferenceDispatcher state;
   public String text;

   public SubmitContinuation(OrderPaymentManager owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.flags |= Integer.MIN_VALUE;
      // Every argument except the continuation is null, so on resume the method must take its
      // state from this object's fields rather than from those arguments.
      return this.owner.processPayException(null, null, null, null, null, null, null, null, null, null, null, this);
   }
}
