package app.ui.compose;

import app.tts2.AudioPlayerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Behaviour depends on kind. Kind 0 runs the target action when flag is set. Kind 1 passes flag to
 * the player view. The role of other kinds (emit on an EventHolder) is in DeferredActionPending.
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
            case 1: {
                ((AudioPlayerView) target).updateBackground(flag);
                return Unit.INSTANCE;
            }
            case 0:
            default: {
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
