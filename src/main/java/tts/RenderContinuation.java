/*
 * Saved state for a suspended TtsPlaybackController.renderSegment call. It keeps the sentence
 * queue, text, voice, rendered samples, step and index counters, and start, end and duration times
 * across suspensions.
 */
package tts;

import app.speech.text.SentenceQueue;

public final class RenderContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public SentenceQueue rSpeaker;
    public Object rText;
    public Object rVoice;
    public float[] rSamples;
    public int rStep;
    public int rTotal;
    public int rIndex;
    public int rCount;
    public long rStartMs;
    public long rEndMs;
    public long rDurationMs;
    public Object rResult;
    public int rLabel;
    public final TtsPlaybackController this$0;

    public RenderContinuation(TtsPlaybackController controller, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.rResult = obj;
        this.rLabel |= Integer.MIN_VALUE;
        // Sets rLabel's sign bit, then re-enters renderSegment with null, zero and this object, so
        // the saved fields carry the state.
        return this.this$0.renderSegment(null, 0, this);
    }
}
