/*
 * Holds the suspended state of ShelfItemViewHolder.prepareDownloadAndCover between resumptions:
 * the shelf item, a folder, a title, a completion flag, the resume label and the last result.
 */
package app.shelf;

import app.shelf.entity.ShelfBookItemEntity;
import app.trial.ReadyState2;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BookSyncContinuation extends ContinuationImpl {

    public final ShelfItemViewHolder owner;

    public ShelfBookItemEntity shelfItem;

    public boolean completed;

    public ReadyState2 folder;

    public String title;

    public ShelfBookItemEntity item;

    public int label;

    public Object result;

    public BookSyncContinuation(ShelfItemViewHolder owner, ContinuationImpl continuation) {

        super(continuation);
        this.owner =
        owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // The sign bit marks this as a resumption before prepareDownloadAndCover is re-entered
        // with null arguments and this continuation.
        label |= Integer.MIN_VALUE;
        return owner.prepareDownloadAndCover(null, null, false, this);
    }
}
