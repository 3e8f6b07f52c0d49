/*
 * Composable restart lambda for BaseState.renderState. It keeps every argument and, when invoked
 * with a Composer and an integer, renders again with the same values. The changed flag word comes
 * from a fixed constant rather than from the integer or any stored field.
 */
package selection;

import android.view.ActionMode;

import app.dispatch.TaggedHolder;
import app.util7.BaseState;
import androidx.compose.runtime.Composer;

import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import l0.x_2;

import androidx.compose.ui.unit.LayoutDirection;

public
final class SelectionToolbarAction implements Function2 {
    public final x_2 textLayoutState;
    public final StateHolder handleState;
    public final LayoutDirection colors;
    public final Function1 onCopy;
    public final Function2 onSelect;
    public final Function1 onDismiss;
    public final ActionMode.Callback actionModeCallback;
    public final TtsConfig menuState;
    public final long delay;
    public final TaggedHolder interactionState;
    /**
     * The same map instance is handed to renderState, so entries changed elsewhere show up at the
     * next render.
     */
    public final LinkedHashMap menuItems;
    public final Function1 onShow;

    public SelectionToolbarAction(
            x_2 textLayoutState,
            StateHolder handleState,
            LayoutDirection colors,
            Function1 onCopy,
            Function2 onSelect,
            Function1 onDismiss,
            ActionMode.Callback actionModeCallback,
            TtsConfig menuState,
            long delay,
            TaggedHolder interactionState,
            LinkedHashMap menuItems,
            Function1 onShow,
            int defaultFlags
    ) {
        this.textLayoutState = textLayoutState;
        this.handleState = handleState;
        this.colors = colors;
        this.onCopy = onCopy;
        this.onSelect = onSelect;
        this.onDismiss = onDismiss;
        this.actionModeCallback = actionModeCallback;
        this.menuState = menuState;
        this.delay = delay;
        this.interactionState = interactionState;
        this.menuItems = menuItems;
        this.onShow = onShow;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // The same constant is converted on every call, so each rerender receives identical flags.
        int changed = g1.i_2.updateChangedFlags(134218113);
        // Arguments go back in constructor order, with the composer and the flag word last.
        BaseState.renderState(
                this.textLayoutState,
                this.handleState,
                this.colors,
                this.onCopy,
                this.onSelect,
                this.onDismiss,
                this.actionModeCallback,
                this.menuState,
                this.delay,
                this.interactionState,
                this.menuItems,
                this.onShow,
                composer,
                changed
        );
        return Unit.INSTANCE;
    }
}
