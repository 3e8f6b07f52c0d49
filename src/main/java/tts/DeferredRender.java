/*
 * Deferred synthesis task that captures a controller, sentence index, engine, text and speed, and
 * when invoked asks the engine to synthesize the text only if the controller still wants it.
 */
package tts;

import app.tts6.TtsEngine2;
import kotlin.jvm.functions.Function0;

public final class DeferredRender implements Function0 {
    public final TtsPlaybackController $tmp0;
    public final int index;
    public final TtsEngine2 speaker;
    public final String text;
    public final float speed;

    public DeferredRender(TtsPlaybackController ttsPlaybackController, int i, TtsEngine2 ttsEngine2, String str, float f) {
        this.$tmp0 = ttsPlaybackController;
        this.index = i;
        this.speaker = ttsEngine2;
        this.text = str;
        this.speed = f;
    }

    @Override
    public final Object invoke() {
        TtsPlaybackController ttsPlaybackController = this.$tmp0;
        int i = this.index;
        TtsEngine2 tts = this.speaker;
        String str = this.text;
        float f = this.speed;
        String str2 = TtsPlaybackController.LOG_TAG;
        // If the index is not ready, the controller has been released or its settings are
        // disabled, the method returns null and no synthesis runs.
        if (!ttsPlaybackController.isIndexReady(i) || ttsPlaybackController.released || !ttsPlaybackController.settings.enabled) {
            return null;
        }
        // Speed comes before text in synthesize2's argument list.
        return tts.synthesize2(f, str);
    }
}
