/*
 * Saved state of a suspended switchToChapterInternal call made by the overlay, holding a session
 * snapshot, an index, an Integer and the resumed result.
 */
package app.tts4;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import tts2.TtsActiveSessionSnapshot;

public final class StartPlaybackContinuation extends ContinuationImpl {
    public Integer I$0;
    public int label;
    public final GlobalTtsOverlay this$0;
    public TtsActiveSessionSnapshot voice;
    public Object result;
    public int index;

    public StartPlaybackContinuation(GlobalTtsOverlay globalTtsOverlay, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = globalTtsOverlay;
    }

    @Override
    public final Object invokeSuspend(Object untypedNull) {
        this.result = untypedNull;
        // Sets the sign bit of label, the Kotlin marker for a resumed call. It then re-enters
        // switchToChapterInternal with placeholder arguments and this continuation.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.switchToChapterInternal(0, null, null, this);
    }
}
