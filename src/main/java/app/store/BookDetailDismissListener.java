/*
 * Popup dismiss callback that clears the book detail screen's stored tooltip window, so the
 * activity stops referring to a popup that is gone.
 */
package app.store;

import android.widget.PopupWindow;

import com.pelnetec.talnenia.ui.store.BookDetailActivity;

public final class BookDetailDismissListener implements PopupWindow.OnDismissListener {
    /**
     * Strong reference, so the activity stays reachable for as long as the popup keeps this
     * listener.
     */
    public final BookDetailActivity activity;

    public BookDetailDismissListener(BookDetailActivity bookDetailActivity) {
        this.activity = bookDetailActivity;
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public final void onDismiss() {
        this.activity.setTooltipWindow(null);
    }
}
