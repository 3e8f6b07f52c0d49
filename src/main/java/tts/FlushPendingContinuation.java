/*
 * Saved state for a suspended TtsPlaybackController.flushPending call, keeping an index and a
 * count across suspensions.
 */
package tts;

public final class FlushPendingContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int index;
    public int count;
    public Object result;
    public int label;
    public final TtsPlaybackController this$0;

    public FlushPendingContinuation(TtsPlaybackController controller, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets label's sign bit, then re-enters flushPending with zero and this object, so the
        // saved fields carry the state.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.flushPending(0, this);
    }
}
