/*
 * Resumption record for ShelfItemViewHolder.prepareShelfResource: each resume stores the incoming
 * result and re-enters that method with this object as its continuation.
 */
package app.shelf;

import app.shelf.entity.ShelfBookItemEntity;

public final class PageLoadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    /**
     * Nothing in this class writes entity, url or useDownloadThumb; they stay public and mutable
     * for other code to fill.
     */
    public ShelfBookItemEntity entity;
    public Object result;
    public int label;
    public final ShelfItemViewHolder holder;
    public String url;
    public boolean useDownloadThumb;

    public PageLoadContinuation(ShelfItemViewHolder shelfItemViewHolder, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.holder = shelfItemViewHolder;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks the call as a resumption.
        this.label |= Integer.MIN_VALUE;
        // Re-entry passes null and false in place of the first two arguments.
        return this.holder.prepareShelfResource(null, false, this);
    }
}
