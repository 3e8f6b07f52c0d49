/*
 * Handles the user cancelling a delete-or-retry dialog by asking the host OrderPaymentManager,
 * through dismissIfCurrent, whether this dialog and request id should be dismissed.
 */
package app.alipay;

import android.content.DialogInterface;

import app.analytics.PaymentOutcome;
import app.analytics.PromptAction;
import app.analytics.SharedDispatchHolder;
import app.dialog.DeleteOrRetryDialog;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final OrderPaymentManager host;
    public final DeleteOrRetryDialog request;
    public final long requestId;

   public CancelListener(OrderPaymentManager host, DeleteOrRetryDialog request, long requestId) {
      this.host = host;
      this.request = request;
      this.requestId = requestId;
   }

   @Override
   public final void onCancel(DialogInterface dialogInterface) {
      DeleteOrRetryDialog dialog = this.request;
      long id = this.requestId;
      // The analytics event fires only when dismissIfCurrent returns true; a false result leaves
      // the cancel unreported.
      if (this.host.dismissIfCurrent(dialog, id)) {
         SharedDispatchHolder.dispatchFactory.dispatch(PaymentOutcome.PAYMENT_FAILED_RETRY, PromptAction.DISMISS);
      }
   }
}
