/*
 * A suspend lambda that brings a visibility transition and a selected-section state in line with a
 * requested visibility and section. When hidden, it sets the transition target to false and clears
 * the selection at once. When shown with a section, it stores the section and then sets the target
 * to true. When shown with no section, it sets the target to false and clears the selection only
 * if the transition is idle and already hidden. invoke runs a fresh copy built by create
 * immediately with Unit.
 */
package app.tts2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class UpdateStateContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {
    public final boolean visible;
    public final androidx.compose.animation.core.MutableTransitionState transitionState;
    public final TtsPanelSection section;
    public final boolean animated;
    public final androidx.compose.runtime.MutableState selectedSection;

    public UpdateStateContinuation(boolean visible, androidx.compose.animation.core.MutableTransitionState transitionState, TtsPanelSection section, boolean animated, androidx.compose.runtime.MutableState selectedSection, Continuation continuation) {
        super(2, continuation);
        this.visible = visible;
        this.transitionState = transitionState;
        this.section = section;
        this.animated = animated;
        this.selectedSection = selectedSection;
    }

    @Override
    public final Continuation create(Object scopeArg, Continuation continuation) {
        // Copies every captured value into a new instance bound to the given continuation, so each
        // run starts from the same inputs.
        return new UpdateStateContinuation(this.visible, this.transitionState, this.section, this.animated, this.selectedSection, continuation);
    }

    @Override
    public final Object invoke(Object scopeArg, Object continuationArg) {
        return ((UpdateStateContinuation) create((kotlinx.coroutines.CoroutineScope) scopeArg, (Continuation) continuationArg)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        androidx.compose.animation.core.MutableTransitionState targetState = this.transitionState;
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // If result holds a failure, it is thrown here before any state is touched.
        kotlin.ResultKt.throwOnFailure(result);
        boolean show = this.visible;
        androidx.compose.runtime.MutableState currentSection = this.selectedSection;
        // Example: visible false with a non-null section still ignores the section and clears the
        // selection.
        if (!show) {
            targetState.setTargetState(Boolean.FALSE);
            currentSection.setValue(null);
            return Unit.INSTANCE;
        }
        TtsPanelSection ttsPanelSection = this.section;
        // The selection is written before the target becomes true, so the section is already set
        // whenever the target is true on this path.
        if (ttsPanelSection != null) {
            currentSection.setValue(ttsPanelSection);
            targetState.setTargetState(Boolean.TRUE);
            return Unit.INSTANCE;
        }
        targetState.setTargetState(Boolean.FALSE);
        // This is the same transition object as targetState, read again after its target was set
        // to false.
        androidx.compose.animation.core.MutableTransitionState state = this.transitionState;
        boolean idle = state.isIdle();
        // The current state is unboxed as a Boolean, so a null current state would throw here.
        boolean currentValue = (Boolean) state.getCurrentState();
        // The selection is only cleared once the transition has settled in the hidden state.
        if (idle && !currentValue) {
            currentSection.setValue(null);
        }
        return Unit.INSTANCE;
    }
}
