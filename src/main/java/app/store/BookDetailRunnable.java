/*
 * A single Runnable class whose behaviour is chosen by an integer id. It drives the trial tooltip
 * and the full download on a BookDetailActivity when posted.
 */
package app.store;

import com.pelnetec.talnenia.ui.store.BookDetailActivity;

public final class BookDetailRunnable implements Runnable {
    public final int actionId;
    public final BookDetailActivity activity;

    public BookDetailRunnable(BookDetailActivity bookDetailActivity, int actionId) {
        this.actionId = actionId;
        this.activity = bookDetailActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BookDetailActivity bookDetailActivity = this.activity;
        // Ids 0 and 2 both show the tooltip, and id 1 dismisses it with true. Any other id (for
        // example 3) starts the full download.
        switch (this.actionId) {
            case 0:
                bookDetailActivity.showTrialTooltip();
                return;
            case 1:
                bookDetailActivity.dismissTrialTooltip(true);
                return;
            case 2:
                bookDetailActivity.showTrialTooltip();
                return;
            default:
                // Only the download branch checks the activity's lifecycle, so a delayed run after
                // the screen closes does not start a download. Tooltip ids run unchecked.
                if (!bookDetailActivity.isFinishing() && !bookDetailActivity.isDestroyed()) {
                    bookDetailActivity.startFullDownload();
                }
                return;
        }
    }
}
