/*
 * Holds a BookDetailActivity through a WeakReference so that a long-lived holder does not keep the
 * activity alive. getActivity hands the activity back only while it is still usable.
 */
package app.store;


import com.pelnetec.talnenia.ui.store.BookDetailActivity;

import java.lang.ref.WeakReference;

public final class BookDetailActivityRef {
    /**
     * Stores the activity in a raw WeakReference, so the activity can be collected once nothing
     * else holds it.
     */
    public final WeakReference activityRef;

    public BookDetailActivityRef(BookDetailActivity bookDetailActivity) {
        this.activityRef = new WeakReference(bookDetailActivity);
    }

    /**
     * Returns null in three cases: the referent is gone, the activity is finishing, or it is
     * destroyed. Callers must null-check before touching the activity.
     */
    public BookDetailActivity getActivity() {
        Object obj;
        Object obj2 = this.activityRef.get();
        BookDetailActivity bookDetailActivity = (BookDetailActivity) obj2;
        if (bookDetailActivity == null || bookDetailActivity.isFinishing() || bookDetailActivity.isDestroyed()) {
            obj = null;
        } else {
            obj = bookDetailActivity;
        }
        return (BookDetailActivity) obj;
    }
}
