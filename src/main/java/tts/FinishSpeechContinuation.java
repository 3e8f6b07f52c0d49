/*
 * Saved state for a suspended TtsPlaybackController.finishSpeech call, keeping a pending voice
 * selection across suspensions.
 */
package tts;

public final class FinishSpeechContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public PendingVoiceSelection selection;
    public Object result;
    public int label;
    public final TtsPlaybackController this$0;

    public FinishSpeechContinuation(TtsPlaybackController controller, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets label's sign bit, then re-enters finishSpeech with null and this object, so the
        // saved fields carry the state.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.finishSpeech(null, this);
    }
}
