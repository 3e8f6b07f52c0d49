/*
 * Keeps release's descriptor offset across suspensions; on resume it stores the value, sets the
 * high bit of state and re-enters release.
 */
package drm;

// Suspend-state holder for ReleaseTracker.release.
public final class ReleaseContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public DescriptorOffset descriptorOffset;
    public final ReleaseTracker tracker;
    public Object result;
    public int state;

    public ReleaseContinuation(ReleaseTracker releaseTracker, kotlin.coroutines.jvm.internal.ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.tracker = releaseTracker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        // ContinuationImpl treats the returned value as the result or a suspension signal.
        return this.tracker.release(null, null, null, this);
    }
}
