/*
 * Keeps a ShelfAction for ShelfBookOpener.runGuarded while it is suspended, alongside the resume
 * label and result.
 */
package app.shelf;

import app.sync.ShelfAction;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ShelfLoadContinuation extends ContinuationImpl {

    public ShelfLoadContinuation(ShelfBookOpener owner, ContinuationImpl continuation) {

        super(continuation);
        this.owner =
        owner;
    }

    public final ShelfBookOpener owner;
    public ShelfAction shelfList;

    public int label;

    public Object result;

    @Override
    public final Object invokeSuspend(Object obj) {

        result = obj;
        // Flags a resumption via the sign bit, then re-enters runGuarded with two nulls.
        label |= Integer.MIN_VALUE;
        return owner.runGuarded(null, null, this);
    }
}
