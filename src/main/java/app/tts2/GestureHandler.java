/*
 * Pointer input handler with two shared instances: FIRST (kind 0) and SECOND (kind 1). invoke
 * hands the pointer scope to d0.y2.d with FormatLambda 27 for kind 0 or FormatLambda 28 otherwise.
 * Any completed result becomes Unit, while the coroutine suspended marker is passed back unchanged
 * so the caller can resume later.
 */
package app.tts2;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import app.time.format.FormatLambda;

public final class GestureHandler implements PointerInputEventHandler {
    /**
     * Stateless, so these two instances can be shared wherever the handlers are needed instead of
     * creating new ones.
     */
    public static final GestureHandler FIRST = new GestureHandler(0);
    public static final GestureHandler SECOND = new GestureHandler(1);
    // Selects which gesture body runs.
    public final int kind;

    public GestureHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(o2.b0_2 pointerInputScope, Continuation continuation) {
        Object result;
        switch (this.kind) {
            case 0:
                result = d0.y2.d(pointerInputScope, new FormatLambda(27), continuation);
                // Only the suspended marker gets past both checks; any other value is replaced by
                // Unit and returned at once.
                if (result != kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) {
                    result = Unit.INSTANCE;
                }
                if (result != kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                break;
            default:
                result = d0.y2.d(pointerInputScope, new FormatLambda(28), continuation);
                if (result != kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) {
                    result = Unit.INSTANCE;
                }
                if (result != kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                break;
        }
        return result;
    }
}
