/*
 * Saved state for a suspended TtsPlaybackController.waitForStall call, keeping a count and a flag
 * across suspensions.
 */
package tts;

public final class WaitForStallContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int count;
    public boolean flag;
    public Object result;
    public int label;
    public final TtsPlaybackController this$0;

    public WaitForStallContinuation(TtsPlaybackController controller, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets label's sign bit, then re-enters waitForStall with zero, false and this object, so
        // the saved fields carry the state.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.waitForStall(0, false, this);
    }
}
