/*
 * Saved state for a suspended TtsPlaybackController.waitReady call, keeping an index across
 * suspensions.
 */
package tts;

public final class WaitReadyContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int index;
    public Object result;
    public int label;
    public final TtsPlaybackController this$0;

    public WaitReadyContinuation(TtsPlaybackController controller, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets label's sign bit, then re-enters waitReady with zero and this object, so the saved
        // index carries the state.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.waitReady(0, this);
    }
}
