/*
 * Two-step callback that sets up a progression source for a text view once it has laid out. Kind 0
 * requests a layout pass and registers a kind 1 copy as the view's next-layout listener. When that
 * copy runs, it builds and configures a ProgressionSource, stores it in the shared StateHolder and
 * sets the visible flag to false.
 */
package selection;

import app.progress.ProgressionSource;
import app.progress.SelectableTextView;

import app.config.m1_2;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import androidx.compose.ui.unit.LayoutDirection;

public
final class LayoutSetup implements Function0 {
    // 0 requests a layout pass, otherwise configures the progression after layout
    public final int kind;
    public final SelectableTextView layout;
    public final LayoutDirection handle;
    public final StateHolder state;
    public final MutableState visibleState;

    public LayoutSetup(SelectableTextView layout, LayoutDirection handle, StateHolder state, MutableState visibleState, int kind) {
        this.kind = kind;
        this.layout = layout;
        this.handle = handle;
        this.state = state;
        this.visibleState = visibleState;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                SelectableTextView view = layout;
                view.requestLayout();
                // The copy captures the same view, handle and states, so the second step writes
                // into the holders the first step was given.
                LayoutSetup listener = new LayoutSetup(layout, handle, state, visibleState, 1);
                view.setNextLayoutListener(listener);
                return Unit.INSTANCE;
        }
        ProgressionSource source = new ProgressionSource(layout);
        source.configure(0.0, true, m1_2.Horizontal, handle);
        // The source is stored in the holder's state before the visible flag changes.
        state.state.setValue(source);
        visibleState.setValue(Boolean.FALSE);
        return Unit.INSTANCE;
    }
}
