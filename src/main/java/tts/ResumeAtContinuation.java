/*
 * Saved state for a suspended static TtsPlaybackController.resumeAt call, keeping an index across
 * suspensions.
 */
package tts;

public final class ResumeAtContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int index;
    public Object result;
    public int label;
    public final TtsPlaybackController this$0;

    public ResumeAtContinuation(TtsPlaybackController controller, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The owning controller is passed explicitly with zero and this object, so the resumed
        // call reads its index from the saved field.
        return TtsPlaybackController.resumeAt(this.this$0, 0, this);
    }
}
