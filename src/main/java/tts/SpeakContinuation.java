/*
 * Saved state for a suspended TtsPlaybackController.dispatchSegment call. It keeps the PCM
 * segment, its text, the dispatch payload, samples and counters across suspensions, and sValue
 * receives the resume value.
 */
package tts;

public final class SpeakContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public PcmSegment sUtterance;
    public String sText;
    public Object sResult;
    public SentenceDispatchPayload sDispatch;
    public Object sFirst;
    public Object sSecond;
    public float[] sSamples;
    public int sIndex;
    public int sCount;
    public Object sValue;
    public int sLabel;
    public final TtsPlaybackController this$0;

    public SpeakContinuation(TtsPlaybackController controller, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.sValue = obj;
        this.sLabel |= Integer.MIN_VALUE;
        // Sets sLabel's sign bit, then re-enters dispatchSegment with null, zero and this object,
        // so the saved fields carry the state.
        return this.this$0.dispatchSegment(null, 0, null, this);
    }
}
