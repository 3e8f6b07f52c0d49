/*
 * Suspended state for BookPaths.Companion.checkUpdateAndRun. It keeps a CftConnectTask and two
 * Function0 values across suspension, with label as the resume point.
 */
package app.util9;

import kotlin.jvm.functions.Function0;

public final class ResourceContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public Object result;
    public CftConnectTask task;
    public Function0 handle;
    public Function0 provider;
    public final BookPaths bookPaths;

    public ResourceContinuation(BookPaths bookPaths, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.bookPaths = bookPaths;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumption, so checkUpdateAndRun restores its state from this
        // object instead of from its five null arguments.
        this.label |= Integer.MIN_VALUE;
        return BookPaths.Companion.checkUpdateAndRun(null, null, null, null, null, this);
    }

}
