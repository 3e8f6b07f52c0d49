package app.sync;

import app.core3.BookStoreHelper;
import ct.c_2;

/**
 * Continuation state for the suspending {@link BookStoreHelper#syncOnTrigger}.
 */
public final class SyncSuspendContinuation extends c_2 {
    public SyncTrigger trigger;
    public Object result;
    public int label;
    public final BookStoreHelper owner;

    public SyncSuspendContinuation(BookStoreHelper create, c_2 completion) {
        super(completion);
        this.owner = create;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // OR keeps the low bits of label and always sets bit 31, so label is negative afterwards.
        this.label |= Integer.MIN_VALUE;

        // Re-enters syncOnTrigger with this object as the continuation and a null trigger
        // argument.
        return BookStoreHelper.syncOnTrigger(owner, null, this);
    }
}
