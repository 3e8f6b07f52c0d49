/*
 * Preserves the state of ShelfBookOpener.resolveBook across suspension: the shelf item, its
 * LicenseType, a completion flag, a url and a ShelfResourceStateEntity.
 */
package app.shelf;

import app.shelf.entity.ShelfResourceStateEntity;
import app.shelf.entity.ShelfBookItemEntity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import entity.store.serializers.LicenseType;

public final class RecordSyncContinuation extends ContinuationImpl {

    public final ShelfBookOpener owner;
    public ShelfBookItemEntity item;
    public LicenseType licenseType;


    public boolean completed;

    public String url;

    public ShelfResourceStateEntity info;

    public int label;
    public Object result;

    public RecordSyncContinuation(ShelfBookOpener owner, ContinuationImpl continuation) {

        super(continuation);
        this.owner =
        owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // The sign bit flags a resumption; resolveBook then receives a null item and this
        // continuation.
        label |= Integer.MIN_VALUE;
        return owner.resolveBook(null, this);
    }
}
