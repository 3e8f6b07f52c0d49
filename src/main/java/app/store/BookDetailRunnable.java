package app.store;

import com.pelnetec.talnenia.ui.store.BookDetailActivity;

/**
 * Task posted for BookDetailActivity. Cases 0 and 2 both show the trial tooltip.
 */
public final class BookDetailRunnable implements Runnable {
    public final int actionId;
    public final BookDetailActivity activity;

    public BookDetailRunnable(BookDetailActivity bookDetailActivity, int actionId) {
        this.actionId = actionId;
        this.activity = bookDetailActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.actionId;
        BookDetailActivity bookDetailActivity = this.activity;
        switch (i) {
            case 0:
                int i4 = BookDetailActivity.DEFAULT_MODE;
                bookDetailActivity.showTrialTooltip();
                return;
            case 1:
                int i5 = BookDetailActivity.DEFAULT_MODE;
                bookDetailActivity.dismissTrialTooltip(true);
                return;
            case 2:
                int i6 = BookDetailActivity.DEFAULT_MODE;
                bookDetailActivity.showTrialTooltip();
                return;
            default:
                // The download is skipped once the activity is finishing or destroyed, because the
                // task may run after the screen has closed.
                if (!bookDetailActivity.isFinishing() && !bookDetailActivity.isDestroyed()) {
                    bookDetailActivity.startFullDownload();
                }
                return;
        }
    }
}
