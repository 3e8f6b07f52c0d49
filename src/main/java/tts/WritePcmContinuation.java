/*
 * Saved state for a suspended TtsPlaybackController.writePcm call. It keeps the PCM buffer, its
 * text, a Function0 producer, an optional pending index and integer counters such as offset, limit
 * and sample count across suspensions.
 */
package tts;

import kotlin.jvm.functions.Function0;

public final class WritePcmContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public float[] pcm;
    public String text;
    public Function0 speaker;
    public Integer pendingIndex;
    public int index;
    public int offset;
    public int lastRenderQuotaTenths;
    public int pitch;
    public int volume;
    public int limit;
    public int sampleCount;
    public Object result;
    public int label;
    public final TtsPlaybackController this$0;

    public WritePcmContinuation(TtsPlaybackController controller, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Sets label's sign bit, then re-enters writePcm with nulls, zeros and this object, so the
        // saved fields carry the state.
        return this.this$0.writePcm(null, 0, 0, null, null, this);
    }
}
