package app.ui.compose;

import app.flow.EventSink;
import app.flow.MutableFlowState;
import app.holder3.EventHolder;
import app.tts2.AudioPlayerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Behaviour depends on kind. Kind 0 runs the target action when flag is set. Kind 1 passes flag to
 * the player view. Any other kind emits Unit on the holder's event sink when flag is set.
 */
public final class DeferredAction implements Function0 {
    public final int kind;
    public final Object target;
    public final boolean flag;

    public DeferredAction(AudioPlayerView target, boolean flag) {
        this.kind = 1;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            default: {
                EventHolder holder = (EventHolder) target;
                if (flag) {
                    EventSink events = holder.events();
                    // With no sink nothing is emitted, even when flag is set.
                    if (events != null) {
                        ((MutableFlowState) events).emit(Unit.INSTANCE);
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                ((AudioPlayerView) target).updateBackground(flag);
                return Unit.INSTANCE;
            }
            case 0: {
                Function0 action = (Function0) target;
                if (flag) {
                    action.invoke();
                }
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * The target type must match kind. A mismatch surfaces as a ClassCastException in invoke, not
     * here.
     */
    public DeferredAction(boolean flag, Object target, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.target = target;
    }
}
