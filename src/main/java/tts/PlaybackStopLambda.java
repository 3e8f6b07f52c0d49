/*
 * One suspend-lambda class serves three coroutine bodies, chosen by variant. Variant 0 releases
 * the controller's resources, variant 1 calls onStopped on each registered listener, and any other
 * variant refreshes voices through the voice manager. invoke builds a fresh instance of the same
 * variant through create and runs it with Unit. None of the bodies suspends, so each finishes in
 * one call.
 */
package tts;

import java.util.concurrent.CopyOnWriteArrayList;

import app.tts3.VoiceManager;
import app.result.Results;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class PlaybackStopLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Chosen at construction and copied by create; any value other than 0 or 1 runs the
     * voice-refresh body.
     */
    public final int variant;
    public final TtsPlaybackController controller;

    public PlaybackStopLambda(int i, Continuation continuation, TtsPlaybackController ttsPlaybackController) {
        super(2, continuation);
        this.variant = i;
        this.controller = ttsPlaybackController;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                // Each call works on a new instance from create, so concurrent launches do not
                // share state.
                return ((PlaybackStopLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((PlaybackStopLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((PlaybackStopLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override // ct.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.variant) {
            case 0:
                return new PlaybackStopLambda(0, continuation, this.controller);
            case 1:
                return new PlaybackStopLambda(1, continuation, this.controller);
            default:
                // Any variant that is not 0 or 1 is normalized to 2 here.
                return new PlaybackStopLambda(2, continuation, this.controller);
        }
    }

    @Override // ct.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        switch (this.variant) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                Results.throwOnFailure(obj);
                this.controller.releaseResources();
                return Unit.INSTANCE;
            case 1:
                CoroutineSingletons coroutineSingletons1 = CoroutineSingletons.COROUTINE_SUSPENDED;
                Results.throwOnFailure(obj);
                // Iterating a CopyOnWriteArrayList walks a snapshot, so a listener that adds or
                // removes listeners inside onStopped causes no ConcurrentModificationException and is
                // not visited twice.
                for (PlaybackListener listener : (CopyOnWriteArrayList<PlaybackListener>) this.controller.listeners) {
                    listener.onStopped();
                }
                return Unit.INSTANCE;
            default:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                Results.throwOnFailure(obj);
                // Passes the controller's voice manager together with the argument 3.
                VoiceManager.refreshVoices(this.controller.voiceManager, 3);
                return Unit.INSTANCE;
        }
    }
}
