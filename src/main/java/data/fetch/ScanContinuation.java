/*
 * Suspension frame for Fetcher.scan that holds its locals between resumptions. invokeSuspend saves
 * the resumed result, sets resumeState's sign bit and re-enters scan with this frame.
 */
package data.fetch;

import app.body.Body;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ScanContinuation extends ContinuationImpl {
    public final Fetcher owner;
    public int limit;
    public int offset;
    public Body source;
    public int resumeState;
    public Object lastResult;

    public ScanContinuation(Fetcher owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.lastResult = obj;
        this.resumeState |= Integer.MIN_VALUE;
        return this.owner.scan(null, null, this);
    }
}
