/*
 * Saved state for a suspended TtsPlaybackController.restartTimeline call, keeping an index across
 * suspensions.
 */
package tts;

public final class RestartTimelineContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int index;
    public Object result;
    public int label;
    public final TtsPlaybackController this$0;

    public RestartTimelineContinuation(TtsPlaybackController controller, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets label's sign bit, then re-enters restartTimeline with null, zero and this object,
        // so the saved fields carry the state.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.restartTimeline(null, 0, this);
    }
}
