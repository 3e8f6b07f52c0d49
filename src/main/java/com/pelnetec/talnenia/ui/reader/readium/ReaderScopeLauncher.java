/*
 * A Function1 that casts its argument to Throwable. It then launches a DelayedActionLambda for the
 * captured TtsPlaybackController and delay on the controller's scope, using the main dispatcher.
 * Both variant branches run the same steps, so variant does not change the outcome.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import app.config.DelayedActionLambda;
import coroutines.CoroutineDelays;
import dispatchers.MainDispatcherHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import tts.TtsPlaybackController;

public final class ReaderScopeLauncher implements Function1 {
    public final int variant;
    public final long $delayMillis;
    public final TtsPlaybackController $runnable;

    public ReaderScopeLauncher(int variant, long delayMillis, TtsPlaybackController ttsPlaybackController) {
        this.variant = variant;
        this.$runnable = ttsPlaybackController;
        this.$delayMillis = delayMillis;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                // The cast throws ClassCastException if anything other than a Throwable or null is
                // passed.
                Throwable th = (Throwable) obj;
                TtsPlaybackController ttsPlaybackController = this.$runnable;
                // Each invocation launches again with a new DelayedActionLambda, so two calls
                // schedule two delayed actions.
                CoroutineDelays.launch(ttsPlaybackController.scope, MainDispatcherHolder.dispatcher, null, new DelayedActionLambda(ttsPlaybackController, this.$delayMillis, null), 2);
                return Unit.INSTANCE;
            default:
                Throwable th2 = (Throwable) obj;
                TtsPlaybackController ttsPlaybackController2 = this.$runnable;
                CoroutineDelays.launch(ttsPlaybackController2.scope, MainDispatcherHolder.dispatcher, null, new DelayedActionLambda(ttsPlaybackController2, this.$delayMillis, null), 2);
                return Unit.INSTANCE;
        }
    }
}
