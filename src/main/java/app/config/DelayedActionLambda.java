/*
 * Suspend lambda with two behaviours chosen by kind. Kind 0 takes a DensityScale receiver and
 * scrolls its request's scroll scope by the stored long. Kind 1 acts on a TtsPlaybackController
 * and notifies a listener only if the controller's pending delay still equals the stored one. Both
 * start through invoke, which builds a fresh instance via create and runs invokeSuspend once;
 * neither branch suspends, so each returns Unit at once.
 */
package app.config;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import app.result.Results;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import tts.PlaybackListener;
import tts.PlaybackUtils;
import tts.TtsPlaybackController;

public final class DelayedActionLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * For kind 0 this is the amount handed to performScroll; for kind 1 it is the value compared
     * with pendingDelay.
     */
    public final long delay;

    /**
     * Kind 0 holds the DensityScale receiver set by create; kind 1 holds the TtsPlaybackController
     * from the constructor.
     */
    public Object scope;
    public final int kind;

    public DelayedActionLambda(long j, Continuation continuation) {
        super(2, continuation);
        kind = 0;
        this.delay = j;
    }

    public DelayedActionLambda(TtsPlaybackController ttsPlaybackController, long j, Continuation continuation) {
        super(2, continuation);
        kind = 1;
        this.scope = ttsPlaybackController;
        this.delay = j;
    }

    /**
     * Kind 0 copies the receiver obj into the new lambda's scope. Kind 1 ignores obj and carries
     * over the same controller, so its work never depends on the scope it is invoked with.
     */
    public final Continuation create(Object obj, Continuation continuation) {
        switch (kind) {
            case 0:
                DelayedActionLambda lambda = new DelayedActionLambda(this.delay, continuation);
                lambda.scope = obj;
                return lambda;
            default:
                return new DelayedActionLambda((TtsPlaybackController) this.scope, this.delay, continuation);
        }
    }

    public final Object invoke(Object p1, Object p2) {
        switch (kind) {
            case 0:
                // Kind 0 expects the first argument to be a DensityScale and kind 1 a
                // CoroutineScope; any other type fails the cast.
                return ((DelayedActionLambda) create((DensityScale) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((DelayedActionLambda) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    public final Object invokeSuspend(Object obj) {
        switch (kind) {
            case 0: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                Results.throwOnFailure(obj);
                DensityScale densityScale = (DensityScale) this.scope;
                long j = this.delay;
                DrmRequest drmRequest = densityScale.request;
                drmRequest.performScroll(drmRequest.scrollScope, j, 1);
                return Unit.INSTANCE;
            }
            default: {
                CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                Results.throwOnFailure(obj);
                TtsPlaybackController ttsPlaybackController = (TtsPlaybackController) this.scope;
                long j2 = this.delay;
                String str = TtsPlaybackController.TAG;
                // The check and the clear both happen under the controller's lock, so two lambdas
                // racing on the same pendingDelay cannot both see a match. Example: with
                // pendingDelay 500, a lambda carrying 300 does nothing; only the one carrying 500
                // clears it and notifies.
                synchronized (ttsPlaybackController) {
                    Long l = ttsPlaybackController.pendingDelay;
                    if (l != null && l.longValue() == j2) {
                        ttsPlaybackController.pendingDelay = null;
                        // Searches a copy of playbackListeners. If no listener is found,
                        // pendingDelay is still cleared but no one is notified.
                        PlaybackListener playbackControlListener = PlaybackUtils.findLastAvailable(CollectionsKt.toList(ttsPlaybackController.playbackListeners));
                        if (playbackControlListener != null) {
                            ttsPlaybackController.notifyListener(playbackControlListener);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
