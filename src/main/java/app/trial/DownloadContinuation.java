/*
 * Resume state for PagingUtils.resolveDelay; timestamp and state keep their values across a
 * suspension. invokeSuspend stores the resumed value, sets the sign bit of label, and calls
 * resolveDelay again with 0L, two nulls and this continuation.
 */
package app.trial;

import kotlin.jvm.functions.Function1;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DownloadContinuation extends ContinuationImpl {
    public long timestamp;
    public Function1 state;
    public Object result;
    public int label;
    public final PagingUtils owner;

    public DownloadContinuation(PagingUtils pagingUtils, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = pagingUtils;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.resolveDelay(0L, null, null, this);
    }
}
