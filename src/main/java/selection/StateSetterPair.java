/*
 * Stores a new observer for a text view into a Compose state, passing it the captured
 * TaggedHolder. Kind 0 stores an InteractionObserver and any other kind a MenuObserver.
 */
package selection;

import app.dispatch.TaggedHolder;
import app.observer.InteractionObserver;
import app.observer.MenuObserver;
import app.progress.SelectableTextView;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public
final class StateSetterPair implements Function0 {
    public final int kind;
    public final SelectableTextView layout;
    public final TaggedHolder sourceState;
    public final MutableState state;

    public StateSetterPair(SelectableTextView layout, TaggedHolder sourceState, MutableState state, int kind) {
        this.kind = kind;
        this.layout = layout;
        this.sourceState = sourceState;
        this.state = state;

    }

    @Override
    public Object invoke() {
        // Each call builds a fresh observer from the view and sourceState, replacing the state's
        // previous value.
        switch (kind) {
            case 0:
                InteractionObserver interactionObserver = new InteractionObserver(layout, sourceState);
                state.setValue(interactionObserver);
                return Unit.INSTANCE;
        }
        MenuObserver menuObserver = new MenuObserver(layout, sourceState);
        state.setValue(menuObserver);
        return Unit.INSTANCE;
    }
}
