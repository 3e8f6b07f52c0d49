/*
 * Saves the trigger and result of a suspended BookStoreHelper.syncOnTrigger call; invokeSuspend
 * stores the result, sets label's sign bit and re-enters the static syncOnTrigger with the owner,
 * a null argument and this object.
 */
package app.sync;

import app.core3.BookStoreHelper;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state for the suspending {@link BookStoreHelper#syncOnTrigger}.
 */
public final class SyncSuspendContinuation extends ContinuationImpl {
    public SyncTrigger trigger;
    public Object result;
    public int label;
    public final BookStoreHelper owner;

    public SyncSuspendContinuation(BookStoreHelper create, ContinuationImpl completion) {
        super(completion);
        this.owner = create;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;

        return BookStoreHelper.syncOnTrigger(owner, null, this);
    }
}
