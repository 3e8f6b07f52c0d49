/*
 * Renders a surface as a three-argument composable lambda that takes a modifier, a composer and
 * change flags. When the composer lets the call skip, nothing is drawn. Otherwise the modifier is
 * wrapped through BoxLayouts.modify with an EventRecorder remembered against the drawer state and
 * insets, and is passed with the two stored colors to ConfirmAction.surface. The surface content
 * is a remembered ScaffoldBodyLambda built from the stored lambdas, changedA, that drawer state
 * and the sheet state holder.
 */
package app.ui;

import app.analytics.EventRecorder;
import app.dispatch4.BoxLayouts;
import app.dispatch4.ContentInsets;
import app.modifier.Modifier2;
import composable.ComposableEvent;
import composable.ComposableLambdas;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import androidx.compose.runtime.Composer;
import runtime.Composer2;
import runtime.EmptyMarker;

public final class AnchoredDragContent implements Function3 {
    public final DrawerStateHolder containerHolder;
    public final ContentInsets helperModule;
    public final long containerBackground;
    public final long containerBorder;
    public final int changedA;
    public final Function2 lambdaPrimary;
    public final Function3 lambdaSecondary;
    public final Function2 lambdaTertiary;
    public final Function2 lambdaQuaternary;
    public final Function3 lambdaQuinary;
    public final ScaffoldStateHolder sheetStateData;

    public AnchoredDragContent(DrawerStateHolder state, ContentInsets controller, long backgroundColor, long borderColor, int change, Function2 headerProvider, Function3 contentProvider, Function2 dimProvider, Function2 itemStateProvider, Function3 stateDataProvider, ScaffoldStateHolder actionStorageFactory) {
        this.containerHolder = state;
        this.helperModule = controller;
        this.containerBackground = backgroundColor;
        this.containerBorder = borderColor;
        this.changedA = change;
        this.lambdaPrimary = headerProvider;
        this.lambdaSecondary = contentProvider;
        this.lambdaTertiary = dimProvider;
        this.lambdaQuaternary = itemStateProvider;
        this.lambdaQuinary = stateDataProvider;
        this.sheetStateData = actionStorageFactory;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object modifierArg, Object composerArg, Object changedArg) {
        Modifier2 modifier = (Modifier2) modifierArg;
        Composer composer = (Composer) composerArg;
        int intValue = ((Number) changedArg).intValue();
        // If neither bit 1 nor bit 2 is set, the caller gave no verdict on the modifier, so the
        // composer is asked and 4 (changed) or 2 (same) is recorded.
        if ((intValue & 6) == 0) {
            intValue |= ((Composer2) composer).changed(modifier) ? 4 : 2;
        }
        Composer2 composer2 = (Composer2) composer;
        // The second argument is false only when the bits under mask 19 equal 18, and bit 0 is
        // passed as the first. When shouldExecute returns false, skipToGroupEnd steps over the
        // group so nothing is emitted.
        if (!composer2.shouldExecute(intValue & 1, (intValue & 19) != 18)) {
            composer2.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        DrawerStateHolder state = this.containerHolder;
        ContentInsets insets = this.helperModule;
        // The non-short-circuit | makes both changed calls run on every pass, which keeps the
        // composer's sequence of checks the same each time.
        boolean invalid = composer2.changed(state) | composer2.changed(insets);
        // the modifier callback is remembered until the state or the insets change
        Object remembered = composer2.rememberedValue();
        // EMPTY marks a slot that is not yet filled, so the first composition also builds the
        // recorder.
        if (invalid || remembered == EmptyMarker.EMPTY) {
            remembered = new EventRecorder(24, state, insets);
            composer2.updateRememberedValue(remembered);
        }
        Modifier2 insetModifier = BoxLayouts.modify(modifier, (Function1) remembered);
        ComposableEvent content = ComposableLambdas.rememberLambda(-1761194824, new ScaffoldBodyLambda(this.changedA, this.lambdaPrimary, this.lambdaSecondary, this.lambdaTertiary, state, this.lambdaQuaternary, this.lambdaQuinary, this.sheetStateData), composer2);
        // The surface receives insetModifier, so the remembered callback applies to the surface's
        // own modifier chain and not only to the inner content.
        ConfirmAction.surface(insetModifier, null, this.containerBackground, this.containerBorder, null, 0.0f, content, composer2, 1572864, 50);
        return Unit.INSTANCE;
    }
}
