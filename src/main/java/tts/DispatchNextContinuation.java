/*
 * Saved state for a suspended TtsPlaybackController.dispatchNext call, keeping an index and a
 * pending voice selection across suspensions.
 */
package tts;

public final class DispatchNextContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int index;
    public PendingVoiceSelection selection;
    public Object result;
    public int label;
    public final TtsPlaybackController this$0;

    public DispatchNextContinuation(TtsPlaybackController controller, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets label's sign bit, then re-enters dispatchNext with zeros and this object, so only
        // the saved fields carry state.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.dispatchNext(0, 0, this);
    }
}
