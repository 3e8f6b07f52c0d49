/*
 * A coroutine body that confirms a trial book's shelf change for the overlay. Kind 0 handles an
 * add and every other kind handles a remove. invoke builds a fresh instance through create and
 * runs it with Unit. invokeSuspend never suspends: it shows a toast, tells the overlay the new
 * shelf state for the captured snapshot, and returns Unit.
 */
package app.tts4;

import com.pelnetec.talnenia.R;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import tts2.TtsActiveSessionSnapshot;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import app.result.Results;

import ui.toast.ToastUtils;

import kotlinx.coroutines.CoroutineScope;

public final class TrialShelfCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    public final TtsActiveSessionSnapshot this$0;
    public final GlobalTtsOverlay this$1;

    /**
     * The kind parameter is stored as-is, but create turns any kind other than 0 into 1.
     */
    public TrialShelfCoroutine(GlobalTtsOverlay globalTtsOverlay, TtsActiveSessionSnapshot ttsActiveSessionSnapshot, Continuation continuation, int i10) {
        super(2, continuation);
        this.kind = i10;
        this.this$1 = globalTtsOverlay;
        this.this$0 = ttsActiveSessionSnapshot;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.kind) {
            case 0:
                return new TrialShelfCoroutine(this.this$1, this.this$0, continuation, 0);
            default:
                return new TrialShelfCoroutine(this.this$1, this.this$0, continuation, 1);
        }
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int i10 = this.kind;
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation<? super Unit> continuation = (Continuation) obj2;
        switch (i10) {
            case 0:
                // Both branches do the same thing: build a new instance and run its body once.
                return ((TrialShelfCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((TrialShelfCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int i10 = this.kind;
        TtsActiveSessionSnapshot ttsActiveSessionSnapshot = this.this$0;
        GlobalTtsOverlay globalTtsOverlay = this.this$1;
        switch (i10) {
            case 0: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // This call comes before the toast and the state change, so if it throws, neither
                // the toast nor onShelfStateChanged happens.
                Results.throwOnFailure(obj);
                ToastUtils.showShortToast(R.string.trial_added_to_shelf);
                // true marks the book as now on the shelf. The default branch passes false after a
                // removal.
                globalTtsOverlay.onShelfStateChanged(ttsActiveSessionSnapshot, true);
                break;
            }
            default: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                Results.throwOnFailure(obj);
                ToastUtils.showShortToast(R.string.trial_removed_from_shelf);
                globalTtsOverlay.onShelfStateChanged(ttsActiveSessionSnapshot, false);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
