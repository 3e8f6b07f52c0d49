/*
 * When invoked, hands the controller's scope and a new FirstPacketTimeoutCoroutine for the
 * captured index and token to tw.d0_2.C, then returns Unit.
 */
package tts;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LaunchTask implements Function0 {
    public final TtsPlaybackController this$0;
    public final int index;
    public final long token;

    /**
     * The controller is the last constructor argument, after index and token.
     */
    public LaunchTask(int i, long j, TtsPlaybackController ttsPlaybackController) {
        this.this$0 = ttsPlaybackController;
        this.index = i;
        this.token = j;
    }

    @Override
    public final Object invoke() {
        TtsPlaybackController ttsPlaybackController = this.this$0;
        tw.d0_2.C(ttsPlaybackController.scope, null, null, new FirstPacketTimeoutCoroutine(ttsPlaybackController, this.index, this.token), 3);
        return Unit.INSTANCE;
    }
}
