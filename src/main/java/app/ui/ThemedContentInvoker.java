/*
 * Stores a full ConfirmAction.themedSheet argument list so Compose can replay the call through
 * Function2 with a Composer and an Integer. The ten content fields go first in declaration order,
 * then the Composer, then two ints.
 */
package app.ui;

import app.modifier.Modifier2;
import app.render.SurfaceStyle;
import events.ComposableEvent;
import androidx.compose.runtime.Composer;
import runtime.ComposeStates;
import text.TypographyStyle;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Re-invokes {@link ConfirmAction#themedSheet} with the captured arguments and updated changed flags.
 */
public final class ThemedContentInvoker implements Function2 {

    public final Function0 onDismiss;
    public final ComposableEvent sheetState;
    public final Modifier2 modifier;
    public final Function2 header;
    public final Function2 body;
    public final Function2 footer;
    public final SurfaceStyle colors;
    public final long enterDuration;
    public final long exitDuration;
    public final TypographyStyle typography;
    /**
     * Only this value is changed before the call: bit 0 is set and the result goes through
     * ComposeStates.updateFlags.
     */
    public final int changed;
    /**
     * Passed through untouched as themedSheet's final argument, after the computed flags.
     */
    public final int defaultMask;

    public ThemedContentInvoker(Function0 onDismiss, ComposableEvent sheetState, Modifier2 modifier, Function2 header, Function2 body, Function2 footer, SurfaceStyle colors, long enterDuration, long exitDuration, TypographyStyle typography, int changed, int defaultMask) {
        this.onDismiss = onDismiss;
        this.sheetState = sheetState;
        this.modifier = modifier;
        this.header = header;
        this.body = body;
        this.footer = footer;
        this.colors = colors;
        this.enterDuration = enterDuration;
        this.exitDuration = exitDuration;
        this.typography = typography;
        this.changed = changed;
        this.defaultMask = defaultMask;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object value, Object value2) {
        ((Integer) value2).getClass();
        // Example: changed 2 becomes updateFlags(3), while defaultMask is passed unchanged.
        int flags = ComposeStates.updateFlags(this.changed | 1);
        ConfirmAction.themedSheet(this.onDismiss, this.sheetState, this.modifier, this.header, this.body, this.footer, this.colors, this.enterDuration, this.exitDuration, this.typography, (Composer) value, flags, this.defaultMask);
        return Unit.INSTANCE;
    }
}
