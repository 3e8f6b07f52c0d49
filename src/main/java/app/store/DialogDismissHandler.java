package app.store;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import app.analytics.PageEvent;
import app.analytics.SelectionEvent;
import app.callbacks.CoroutineTaskContinuation;
import app.dialog.DialogCallback;
import app.support.RefreshRunnable;
import app.util9.AppUtil;
import redeem.ComposeDialog;
import textselect.TextSelectMenu;

import com.pelnetec.talnenia.ui.account.BindPhoneOrEmailActivity;
import com.pelnetec.talnenia.ui.home.HomeMainActivity;
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity;
import com.pelnetec.talnenia.ui.reader.readium.ReadiumSelectionHandler;
import com.pelnetec.talnenia.ui.store.BookDetailActivity;
import com.pelnetec.talnenia.ui.store.ProductActiveActivity;
import com.pelnetec.talnenia.ui.read.ReaderSelectionListener;

import java.util.Set;

/**
 * One dismiss listener shared by several screens. actionId decides the runtime type target must
 * have, so a mismatched pair throws ClassCastException on dismiss.
 */
public final class DialogDismissHandler implements DialogInterface.OnDismissListener {
    public final int actionId;
    public final Object target;

    public DialogDismissHandler(int actionId, Object obj) {
        this.actionId = actionId;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.actionId) {
            // Drops the activity's reference to the closed purchase dialog.
            case 0:
                ((BookDetailActivity) this.target).purchaseDialog = null;
                return;
            case 1:
                ProductActiveActivity productActiveActivity = (ProductActiveActivity) this.target;
                int i = ProductActiveActivity.DEFAULT_FLAG;
                // Logs the close along with how many items the adapter holds at that moment.
                ProductActiveActivity.trackEvent$default(productActiveActivity, SelectionEvent.SELECTED_SUMMARY, PageEvent.CLOSED, null, productActiveActivity.getActivityAdapter().items.size(), 4);
                return;
            case 2:
                BindPhoneOrEmailActivity bindPhoneOrEmailActivity = (BindPhoneOrEmailActivity) this.target;
                tw.d0_2.C(tw.d0_2.d(), null, null, new CoroutineTaskContinuation(bindPhoneOrEmailActivity, null, 19), 3);
                return;
            case 3:
                ComposeDialog composeDialog = (ComposeDialog) this.target;
                // onClose fires only if the dialog is not already marked dismissed, so a close
                // handled elsewhere is not reported twice.
                if (!composeDialog.dismissed) {
                    composeDialog.onClose.invoke();
                    return;
                }
                return;
            case 4:
                DialogCallback dialogCallback = (DialogCallback) this.target;
                dialogCallback.callback.invoke();
                return;
            case 5:
                HomeMainActivity homeMainActivity = (HomeMainActivity) this.target;
                Handler handler = homeMainActivity.handler;
                RefreshRunnable runnable = homeMainActivity.refreshRunnable;
                // Removing pending callbacks first leaves at most one queued refresh. The delay of
                // 0 still runs it later from the handler's queue, not inline.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 0L);
                return;
            case 6:
                // The cache is keyed by class name, so all instances of the same context class
                // share one entry.
                AppUtil.dialogCache.remove(((Context) this.target).getClass().getName());
                return;
            default:
                TextSelectMenu textSelectMenu = (TextSelectMenu) this.target;
                textSelectMenu.setTextOperateViewShowState(false);
                ReaderSelectionListener onBookNoteActionListener = textSelectMenu.getOnBookNoteActionListener();
                // With no listener only the menu state is reset. A listener that is present is
                // cast to ReadiumSelectionHandler.
                if (onBookNoteActionListener != null) {
                    ReadiumReaderActivity readiumReaderActivity = ((ReadiumSelectionHandler) onBookNoteActionListener).activity;
                    Set set = ReadiumReaderActivity.READER_SET;
                    readiumReaderActivity.hideSelectionMenu();
                    return;
                }
                return;
        }
    }
}
