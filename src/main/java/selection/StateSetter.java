/*
 * Builds a new observer for a text view and stores it into a Compose state.
 */
package selection;

import app.observer.LayoutObserver;
import app.observer.ScrollObserver;
import app.observer.SelectionObserver;
import app.progress.SelectableTextView;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public
final class StateSetter implements Function0 {
    // selects which observer is stored in the state
    public final int kind;
    public final SelectableTextView layout;
    public final MutableState state;

    public StateSetter(SelectableTextView layout, MutableState state, int kind) {
        this.kind = kind;
        this.layout = layout;
        this.state = state;
    }


    @Override
    public final Object invoke() {
        // Kind 0 stores a SelectionObserver, 1 a LayoutObserver, and any other value a
        // ScrollObserver. Each call builds a new observer that replaces whatever the state held.
        switch (kind) {
            case 0:
                SelectionObserver selectionObserver = new SelectionObserver(layout);
                state.setValue(selectionObserver);
                return Unit.INSTANCE;
            case 1:
                LayoutObserver layoutObserver = new LayoutObserver(layout);
                state.setValue(layoutObserver);
                return Unit.INSTANCE;
        }
        ScrollObserver scrollObserver = new ScrollObserver(layout);
        state.setValue(scrollObserver);
        return Unit.INSTANCE;
    }

}
