/*
 * Suspension frame for ShelfSession.runChecked. It holds only the label and the last resume
 * result.
 */
package app.store;

public final class RetryContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int labelBits;
    public final ShelfSession owner;
    public Object result;

    public RetryContinuation(ShelfSession shelfSession, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = shelfSession;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks a resumption via the label's sign bit, then re-enters runChecked with a null first
        // argument and this frame.
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.runChecked(null, this);
    }
}
