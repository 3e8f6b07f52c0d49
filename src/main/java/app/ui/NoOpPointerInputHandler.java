/*
 * Pointer input handler that does nothing. invoke returns Unit at once without touching the scope,
 * and the single INSTANCE is shared.
 */
package app.ui;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import input.PointerScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class NoOpPointerInputHandler implements PointerInputEventHandler {

    public static final NoOpPointerInputHandler INSTANCE = new NoOpPointerInputHandler();

    @Override // androidx.compose.ui.input.pointer.PointerInputEventHandler
    public final Object invoke(PointerScope scope, Continuation continuation) {
        return Unit.INSTANCE;
    }
}
