/*
 * Keeps the state of ShelfBookOpener.openBook while it is suspended, namely a Context, the shelf
 * item and a ProductPageSource, plus its resume label and result.
 */
package app.shelf;

import android.content.Context;
import app.analytics.ProductPageSource;
import app.shelf.entity.ShelfBookItemEntity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContextCallContinuation extends ContinuationImpl {

    public final ShelfBookOpener owner;
    public Context context;

    public ShelfBookItemEntity item;

    public ProductPageSource book;

    public int label;

    public Object result;


    public ContextCallContinuation(ShelfBookOpener owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override

    public final Object invokeSuspend(Object obj) {

        result = obj;
        // The sign bit flags a resumption; openBook is then called again with nulls and this
        // object.
        label |= Integer.MIN_VALUE;


        return owner.openBook(null, null, null, this);
    }
}
