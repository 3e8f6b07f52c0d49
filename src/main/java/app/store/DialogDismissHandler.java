/*
 * One dismiss listener class whose actionId picks what happens when a dialog closes. The untyped
 * target is cast to the class that the id expects.
 */
package app.store;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import app.analytics.PageEvent;
import app.analytics.ActivityAction;
import app.callbacks.CoroutineTaskContinuation;
import app.coroutines.CoroutineDelays;
import app.util9.AppUtil;
import redeem.ComposeDialog;

import com.pelnetec.talnenia.ui.account.BindPhoneOrEmailActivity;
import com.pelnetec.talnenia.ui.home.HomeMainActivity;
import com.pelnetec.talnenia.ui.store.BookDetailActivity;
import com.pelnetec.talnenia.ui.store.ProductActiveActivity;


public final class DialogDismissHandler implements DialogInterface.OnDismissListener {
    public final int actionId;
    public final Object target;

    public DialogDismissHandler(int actionId, Object obj) {
        this.actionId = actionId;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        // A target of the wrong type for its id throws ClassCastException. Ids outside 0–3, 5 and
        // 6 (4, for instance) fall through and do nothing.
        switch (this.actionId) {
            case 0:
                ((BookDetailActivity) this.target).setPayDialog(null);
                return;
            case 1:
                ProductActiveActivity productActiveActivity = (ProductActiveActivity) this.target;
                int i = ProductActiveActivity.$stable;
                // Logs a closed event for the selected summary, passing null and the adapter's
                // current item count. With 5 items the last argument is 5.
                ProductActiveActivity.trackEvent(productActiveActivity, ActivityAction.SELECTED_SUMMARY, PageEvent.CLOSED, null, productActiveActivity.getActivityAdapter().items.size());
                return;
            case 2:
                BindPhoneOrEmailActivity bindPhoneOrEmailActivity = (BindPhoneOrEmailActivity) this.target;
                CoroutineDelays.launch(CoroutineDelays.createScope(), null, null, new CoroutineTaskContinuation(bindPhoneOrEmailActivity, null, 19), 3);
                return;
            case 3:
                ComposeDialog composeDialog = (ComposeDialog) this.target;
                // Calls onClose only if the dialog has not already been marked dismissed, so the
                // close callback does not fire a second time.
                if (!composeDialog.dismissed) {
                    composeDialog.onClose.invoke();
                    return;
                }
                return;
            case 5:
                HomeMainActivity homeMainActivity = (HomeMainActivity) this.target;
                Handler handler = homeMainActivity.getHandler();
                Runnable runnable = homeMainActivity.getRefreshRunnable();
                // Removing queued copies before posting leaves exactly one pending refresh. With a
                // 0 ms delay it runs on the handler's next pass rather than inline.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 0L);
                return;
            case 6:
                // The dialog cache is keyed by the fully qualified class name of the target
                // context, so this drops that screen's entry.
                AppUtil.INSTANCE.getDialogCache().remove(((Context) this.target).getClass().getName());
                return;
        }
    }
}
