/*
 * Saved state for a suspended static TtsPlaybackController.measureTiming call, keeping index,
 * count, sample, step and four millisecond timings across suspensions.
 */
package tts;

public final class TimingContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int tIndex;
    public int tCount;
    public int tSample;
    public int tStep;
    public long tStartMs;
    public long tEndMs;
    public long tDurationMs;
    public long tTotalMs;
    public Object tResult;
    public int tLabel;
    public final TtsPlaybackController this$0;

    public TimingContinuation(TtsPlaybackController controller, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.tResult = obj;
        this.tLabel |= Integer.MIN_VALUE;
        // The owning controller is passed explicitly with zero arguments and this object, so the
        // resumed call reads its values from these fields.
        return TtsPlaybackController.measureTiming(this.this$0, 0, 0L, 0, this);
    }
}
