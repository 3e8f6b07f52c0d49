/*
 * Runs one of two short coroutine bodies against a single Compose MutableState given at
 * construction. Variant 0 sets the state to true; any other variant clears it to null when it
 * holds a non-null TtsPanelSection. invoke goes through create to get a fresh instance with the
 * same variant and state, then runs that instance's invokeSuspend with Unit. Neither body has a
 * suspension point, so each call finishes in one step and returns Unit.
 */
package app.shelf;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import app.tts2.TtsPanelSection;
import app.tts2.TtsPanelUi;

public final class LoadingStateCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * 0 picks the body that sets true; every other value picks the clearing body, and create turns
     * any of them into 1, so a variant of 5 is copied as 1.
     */
    public final int variant;
    /**
     * The same reference is passed to every copy create makes, so a write from the copy lands in
     * the caller's state object.
     */
    public final androidx.compose.runtime.MutableState state;

    public LoadingStateCoroutine(int variant, androidx.compose.runtime.MutableState state, Continuation continuation) {
        super(2, continuation);
        this.variant = variant;
        this.state = state;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.variant) {
            case 0:
                return new LoadingStateCoroutine(0, this.state, continuation);
            default:
                return new LoadingStateCoroutine(1, this.state, continuation);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.variant;
        kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (i) {
            case 0:
                // create ignores the scope; the new instance gets only the continuation, the
                // variant and the state.
                return ((LoadingStateCoroutine) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((LoadingStateCoroutine) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int i = this.variant;
        androidx.compose.runtime.MutableState state = this.state;
        switch (i) {
            case 0:
                kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                n8.a_2.K(obj);
                state.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            default:
                kotlin.coroutines.intrinsics.CoroutineSingletons suspended2 = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
                n8.a_2.K(obj);
                float gapSmall = TtsPanelUi.gapSmall;
                // The cast requires the state to hold a TtsPanelSection or null; any other value
                // throws ClassCastException.
                TtsPanelSection ttsPanelSection = (TtsPanelSection) state.getValue();
                // A state that is already null is left without a write.
                if (ttsPanelSection != null) {
                    state.setValue(null);
                }
                return Unit.INSTANCE;
        }
    }
}
