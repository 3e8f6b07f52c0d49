/*
 * One suspend-lambda class with two bodies chosen by variant. Variant 0 checks the engine state,
 * then either forces a refresh of the voice list and logs its size, or just makes sure voices are
 * loaded. It then restores the selected voice when the player is idle and returns the filtered
 * voices. Any other variant calls onVoicesChanged on each listener. invoke builds a fresh instance
 * through create, which copies the controller and forceRefresh, and runs it with Unit.
 */
package tts;

import java.util.concurrent.CopyOnWriteArrayList;

import v9.Logger2;
import app.player.PlayerState;
import app.tts3.VoiceManager;
import app.result.Results;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class VoiceRefreshLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int variant;
    public final TtsPlaybackController controller;
    /**
     * Only variant 0 reads it: true takes the full reload path, false only loads voices when
     * needed.
     */
    public final boolean forceRefresh;

    public VoiceRefreshLambda(TtsPlaybackController ttsPlaybackController, boolean z, Continuation continuation, int i) {
        super(2, continuation);
        this.variant = i;
        this.controller = ttsPlaybackController;
        this.forceRefresh = z;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int i = this.variant;
        Continuation continuation = (Continuation) obj2;
        switch (i) {
            case 0:
                return ((VoiceRefreshLambda) create((CoroutineScope) obj, continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((VoiceRefreshLambda) create((CoroutineScope) obj, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override // ct.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.variant) {
            case 0:
                return new VoiceRefreshLambda(this.controller, this.forceRefresh, continuation, 0);
            default:
                // Any nonzero variant is normalized to 1, the listener body.
                return new VoiceRefreshLambda(this.controller, this.forceRefresh, continuation, 1);
        }
    }

    @Override // ct.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        switch (this.variant) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                Results.throwOnFailure(obj);
                TtsPlaybackController ttsPlaybackController = this.controller;
                // The engine is checked before either branch, so both paths work from its current
                // state.
                ttsPlaybackController.voiceManager.checkEngineState();
                VoiceManager voiceManager = ttsPlaybackController.voiceManager;
                if (this.forceRefresh) {
                    // The forced path refreshes with argument 2, rebuilds the list, then logs how
                    // many voices it holds.
                    VoiceManager.refreshVoices(voiceManager, 2);
                    voiceManager.updateVoiceList();
                    Logger2.i("VoiceManager",
                            com.google.android.gms.internal.play_billing.g0_2.g(voiceManager.voices.size(),
                            "\u97f3\u8272\u5217\u8868\u5df2\u5237\u65b0\uff0c\u5171 ",
                            " \u4e2a\u4e2d\u6587/\u7ca4\u8bed\u97f3\u8272"));
                } else {
                    voiceManager.ensureVoicesLoaded();
                }
                // Only restore the selected voice while nothing is being played
                if (ttsPlaybackController.player.state != PlayerState.PLAYING && ttsPlaybackController.player.state != PlayerState.LOADING && ttsPlaybackController.player.state != PlayerState.BUFFERING) {
                    ttsPlaybackController.voiceManager.restoreSelectedVoice();
                }
                // Unlike the listener body, this one returns the filtered voice list as its result
                // instead of Unit.
                return ttsPlaybackController.voiceManager.getFilteredVoices();
            default:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                Results.throwOnFailure(obj);
                // Each registered listener is told once that the voices changed.
                for (PlaybackListener listener : (CopyOnWriteArrayList<PlaybackListener>) this.controller.listeners) {
                    listener.onVoicesChanged();
                }
                return Unit.INSTANCE;
        }
    }
}
