/*
 * Deferred engine query: kind 0 makes invoke call initialize on the engine, and any other kind
 * returns its sample rate.
 */
package tts;

import app.tts6.TtsEngine2;
import kotlin.jvm.functions.Function0;

public final class PlaybackCheck implements Function0 {
    public final int kind;
    public final TtsEngine2 engine;

    /**
     * The engine comes first and the kind second, the reverse of the field order.
     */
    public PlaybackCheck(TtsEngine2 ttsEngine2, int i) {
        this.kind = i;
        this.engine = ttsEngine2;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return this.engine.initialize();
            default:
                return this.engine.getSampleRate();
        }
    }
}
