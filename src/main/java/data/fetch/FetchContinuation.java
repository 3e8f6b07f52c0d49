/*
 * Suspension frame for Fetcher.fetch that keeps its locals between resumptions. invokeSuspend
 * stores the resumed result, sets the sign bit of resumeState so fetch can recognise a resumed
 * frame, and calls fetch again with this frame.
 */
package data.fetch;

import java.util.Set;

import app.container.BodyContainer;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchContinuation extends ContinuationImpl {
    public final Fetcher owner;
    public Set pendingIds;
    public int pageIndex;
    public BodyContainer repository;
    public int resumeState;
    public Object lastResult;
    public int retryCount;

    public FetchContinuation(Fetcher owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.lastResult = obj;
        this.resumeState |= Integer.MIN_VALUE;
        return this.owner.fetch(null, null, this);
    }
}
