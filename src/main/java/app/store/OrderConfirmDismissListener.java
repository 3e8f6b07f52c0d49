/*
 * Dismiss listener for OrderConfirmActivity dialogs whose behavior is fixed by the index. Index 0
 * records a CLOSED checkout event for the product summary screen. Any other index clears the
 * activity's current dialog and resets its last click time.
 */
package app.store;

import android.content.DialogInterface;

import app.analytics.ItemState;
import app.analytics.ProductScreen;
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity;

public final class OrderConfirmDismissListener implements DialogInterface.OnDismissListener {
    public final int index;
    public final OrderConfirmActivity activity;
    public OrderConfirmDismissListener(OrderConfirmActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.index) {
            case 0:
                OrderConfirmActivity confirmActivity = this.activity;
                int stable = OrderConfirmActivity.$stable;
                // Only the tracking event is sent on this path; the current dialog and the last
                // click time stay untouched.
                confirmActivity.trackCheckoutEvent(ProductScreen.PRODUCT_SUMMARY, ItemState.CLOSED);
                return;
            default:
                OrderConfirmActivity orderConfirmActivity = this.activity;
                // Clearing the current dialog drops the activity's reference to the dialog that
                // was just dismissed.
                orderConfirmActivity.setCurrentDialog(null);
                // Setting 0L discards the timestamp of the previous click.
                orderConfirmActivity.setLastClickTime(0L);
                return;
        }
    }
}
