/*
 * Saved state for a suspended TtsPlaybackController.prepareSpeech call, keeping an index, a boxed
 * Integer and a ReaderSupport across suspensions.
 */
package tts;

import app.holder.ReaderSupport;

public final class PlayContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int pIndex;
    public Integer pBoxed;
    public ReaderSupport pSpeech;
    public Object pResult;
    public int pLabel;
    public final TtsPlaybackController this$0;

    public PlayContinuation(TtsPlaybackController controller, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.pResult = obj;
        this.pLabel |= Integer.MIN_VALUE;
        // prepareSpeech is static, so the owning controller is passed explicitly along with zero,
        // nulls and this object, and the resumed call reads its state from these fields.
        return TtsPlaybackController.prepareSpeech(this.this$0, 0, null, null, this);
    }
}
