package app.ui.compose;

import app.flow.EventSink;
import app.flow.MutableFlowState;
import app.holder3.EventHolder;

import kotlin.Unit;

/** Members of DeferredAction that nothing in the app calls (no code builds a DeferredAction with an EventHolder
 * target or a kind other than 0 and 1); moved out unchanged: they need EventHolder, EventSink and MutableFlowState,
 * which exist nowhere. */
final class DeferredActionPending {
    public final int kind;
    public final Object target;
    public final boolean flag;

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
        }
    }
}
