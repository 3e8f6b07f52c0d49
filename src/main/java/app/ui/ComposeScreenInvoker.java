/*
 * Captures every argument of a ConfirmAction.modalSheet call so Compose can run it again as a
 * two-argument function of a Composer and an Integer. Before each call, bit 0 of the captured
 * changed flags is set and the result goes through ComposeStates.updateFlags.
 */
package app.ui;

import app.callbacks2.ShapeSpec;
import app.modifier.Modifier2;
import app.render.SurfaceStyle;
import events.ComposableEvent;
import foundation.ContentSlot;
import runtime.ComposeStates;
import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Re-invokes {@link ConfirmAction#modalSheet} with the captured arguments and updated changed flags.
 */
public final class ComposeScreenInvoker implements Function2 {

    /**
     * The first ten fields are passed to modalSheet in exactly this order, followed by the
     * Composer and the computed flags. changed is only used to derive those flags.
     */
    public final Function0 onDismiss;
    public final Modifier2 sheetState;
    public final boolean enabled;
    public final SurfaceStyle colors;
    public final long enterDuration;
    public final long exitDuration;
    public final ShapeSpec shape;
    public final float elevation;
    public final ContentSlot content;
    public final ComposableEvent modifier;
    public final int changed;

    public ComposeScreenInvoker(Function0 onDismiss, Modifier2 sheetState, boolean enabled, SurfaceStyle colors, long enterDuration, long exitDuration, ShapeSpec shape, float elevation, ContentSlot content, ComposableEvent modifier, int changed) {
        this.onDismiss = onDismiss;
        this.sheetState = sheetState;
        this.enabled = enabled;
        this.colors = colors;
        this.enterDuration = enterDuration;
        this.exitDuration = exitDuration;
        this.shape = shape;
        this.elevation = elevation;
        this.content = content;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object value, Object value2) {
        ((Integer) value2).getClass();
        // Example: changed 4 becomes updateFlags(5), and changed 5 also gives updateFlags(5),
        // because bit 0 is already set.
        int flags = ComposeStates.updateFlags(this.changed | 1);
        ConfirmAction.modalSheet(this.onDismiss, this.sheetState, this.enabled, this.colors, this.enterDuration, this.exitDuration, this.shape, this.elevation, this.content, this.modifier, (Composer) value, flags);
        return Unit.INSTANCE;
    }
}
