package app.shelf;

/**
 * Holds the suspended state of opener.fetchTrimmedNames across resumption.
 */
public final class ShelfContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final ShelfBookOpener opener;

    public ShelfContinuation(ShelfBookOpener shelfBookOpener, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.opener = shelfBookOpener;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks the call as a resumption.
        this.label |= Integer.MIN_VALUE;
        // Re-enters with null as the first argument and this object as the continuation.
        return this.opener.fetchTrimmedNames(null, this);
    }
}
