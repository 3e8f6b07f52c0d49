/*
 * Carries the state of ShelfBookOpener.openTrialBook across suspension: a Context, the shelf item,
 * a book id, title and path, a ReaderOpenTracker and a long timestamp.
 */
package app.shelf;

import android.content.Context;
import app.analytics.ReaderOpenTracker;
import app.shelf.entity.ShelfBookItemEntity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DownloadContinuation extends ContinuationImpl {

    public final ShelfBookOpener owner;
    public Context context;

    public ShelfBookItemEntity item;

    public String bookId;

    public String title;

    public String path;

    public ReaderOpenTracker info;

    public long timestamp;

    public int label;

    public Object result;

    public DownloadContinuation(ShelfBookOpener owner, ContinuationImpl continuation) {

        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // The incoming value is saved and label's sign bit set, then openTrialBook is re-entered
        // with five nulls and this continuation.
        label |= Integer.MIN_VALUE;
        return owner.openTrialBook(null, null, null, null, null, this);
    }
}
