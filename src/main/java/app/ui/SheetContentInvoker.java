/*
 * Captures the arguments of an Artifact.sheetSurface call as a Compose Function2 of a Composer and
 * an Integer. Each invoke passes the seven stored fields unchanged, then the Composer, then flags
 * built from a constant.
 */
package app.ui;

import app.modifier.Modifier2;
import app.render.SurfaceStyle;
import events.ComposableEvent;
import androidx.compose.runtime.Composer;
import runtime.ComposeStates;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Re-invokes {@link Artifact#sheetSurface} with the captured arguments.
 */
public final class SheetContentInvoker implements Function2 {

    public final ComposableEvent sheetState;
    public final Modifier2 modifier;
    public final Function2 header;
    public final Function2 body;
    public final SurfaceStyle colors;
    public final long enterDuration;
    public final long exitDuration;

    public SheetContentInvoker(ComposableEvent sheetState, Modifier2 modifier, Function2 header, Function2 body, SurfaceStyle colors, long enterDuration, long exitDuration, int changed) {
        this.sheetState = sheetState;
        this.modifier = modifier;
        this.header = header;
        this.body = body;
        this.colors = colors;
        this.enterDuration = enterDuration;
        this.exitDuration = exitDuration;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object value, Object value2) {
        ((Integer) value2).getClass();
        // The flags come from ComposeStates.updateFlags(1) rather than from any captured value, so
        // they are the same for every instance.
        Artifact.sheetSurface(this.sheetState, this.modifier, this.header, this.body, this.colors, this.enterDuration, this.exitDuration, (Composer) value, ComposeStates.updateFlags(1));
        return Unit.INSTANCE;
    }
}
