/*
 * A two-argument suspend lambda with two behaviours, chosen by kind. Kind 0 runs the stored
 * callback only when both flags are true. Kind 1 passes both flags to the panel state holder's
 * session controller through update. invoke makes a fresh copy through create with the given
 * continuation and runs invokeSuspend on that copy straight away with Unit. Each body ends by
 * returning Unit rather than the suspended marker.
 */
package app.tts2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import player.TtsPanelUiStateHolder;

public final class DelayedToggleContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {
    public final boolean firstFlag;
    public final boolean secondFlag;
    // Either a callback (kind 0) or the panel state holder (kind 1).
    public final Object target;
    /**
     * Fixed by the constructor used: the state-holder constructor sets 1 and the callback
     * constructor sets 0; create and invokeSuspend both branch on it.
     */
    public final int kind;

    public DelayedToggleContinuation(TtsPanelUiStateHolder stateHolder, boolean firstFlag, boolean secondFlag, Continuation continuation) {
        super(2, continuation);
        this.kind = 1;
        this.target = stateHolder;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }

    @Override
    public final Continuation create(Object scopeArg, Continuation continuation) {
        int currentKind = this.kind;
        boolean first = this.firstFlag;
        Object currentTarget = this.target;
        boolean second = this.secondFlag;
        // The copy must keep the same kind, so the matching constructor is picked; any kind other
        // than 0 falls to the state-holder form and casts target to that type.
        switch (currentKind) {
            case 0:
                return new DelayedToggleContinuation(first, second, (Function0) currentTarget, continuation);
            default:
                return new DelayedToggleContinuation((TtsPanelUiStateHolder) currentTarget, first, second, continuation);
        }
    }

    @Override
    public final Object invoke(Object scopeArg, Object continuationArg) {
        switch (this.kind) {
            case 0:
                // scopeArg must be a CoroutineScope and continuationArg a Continuation, or these
                // casts throw.
                return ((DelayedToggleContinuation) create((kotlinx.coroutines.CoroutineScope) scopeArg, (Continuation) continuationArg)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((DelayedToggleContinuation) create((kotlinx.coroutines.CoroutineScope) scopeArg, (Continuation) continuationArg)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int currentKind = this.kind;
        boolean second = this.secondFlag;
        boolean first = this.firstFlag;
        Object currentTarget = this.target;
        switch (currentKind) {
            case 0:
                kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                n8.a_2.K(result);
                // Both flags are required: first true with second false, for example, returns Unit
                // without calling the callback.
                if (first && second) {
                    ((Function0) currentTarget).invoke();
                }
                return Unit.INSTANCE;
            default:
                kotlin.coroutines.intrinsics.CoroutineSingletons suspended2 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                n8.a_2.K(result);
                ((TtsPanelUiStateHolder) currentTarget).sessionController.update(first, second);
                return Unit.INSTANCE;
        }
    }

    /**
     * Callback constructor; its flags come before the callback, which keeps its signature apart
     * from the state-holder constructor.
     */
    public DelayedToggleContinuation(boolean firstFlag, boolean secondFlag, Function0 callback, Continuation continuation) {
        super(2, continuation);
        this.kind = 0;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.target = callback;
    }
}
