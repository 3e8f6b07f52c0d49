/*
 * Replays StringKeyRow.basic with the stored modifier, container and content colors, elevation,
 * border and content, using a fixed change word in place of the incoming one. The fields are final
 * and set once, so each replay draws with the values captured at construction.
 */
package app.ui;

import app.dispatch4.BorderSpec;
import app.modifier.Modifier2;
import composable.ComposableEvent;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import runtime.ComposeStates;
import androidx.compose.runtime.Composer;

public final class ButtonLambda implements Function2 {
    public final Modifier2 modifierSecondary;
    public final long colorContainerValue;
    public final long colorContentValue;
    public final float elevationValue;
    public final BorderSpec styleValue;
    public final ComposableEvent contentLambda;

    public ButtonLambda(Modifier2 routePattern, long containerColor, long contentColor, float elevation, BorderSpec elementSelectorTheme, ComposableEvent content, int flags) {
        this.modifierSecondary = routePattern;
        this.colorContainerValue = containerColor;
        this.colorContentValue = contentColor;
        this.elevationValue = elevation;
        this.styleValue = elementSelectorTheme;
        this.contentLambda = content;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Number) changedArg).intValue();
        // updateChangedFlags always receives the constant 199687, so every invocation sends
        // StringKeyRow.basic the same flags, however this lambda was called.
        int changed = ComposeStates.updateChangedFlags(199687);
        StringKeyRow.basic(this.modifierSecondary, this.colorContainerValue, this.colorContentValue, this.elevationValue, this.styleValue, this.contentLambda, composer, changed);
        return Unit.INSTANCE;
    }
}
