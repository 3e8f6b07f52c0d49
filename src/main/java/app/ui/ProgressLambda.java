/*
 * Replays StringKeyRow.padded with the two colors, alpha, border, padding, modifier, content and
 * change word captured when the lambda was built. Nothing is checked before the call, so every
 * invocation re-enters padded.
 */
package app.ui;

import app.dispatch4.BorderSpec;
import app.dispatch4.PaddingSpec;
import app.modifier.Modifier2;
import composable.ComposableEvent;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import runtime.ComposeStates;
import androidx.compose.runtime.Composer;

public final class ProgressLambda implements Function2 {
    public final long colorSecondary;
    public final long colorPrimary;
    public final float alpha;
    public final BorderSpec themeTypographyDataStore;
    public final PaddingSpec themeTypographyProvider;
    public final Modifier2 messageProducer;
    public final ComposableEvent builderAction;
    public final int changedA;

    /**
     * colorPrimary and colorSecondary take their same-named arguments; only the declaration order
     * of the fields differs.
     */
    public ProgressLambda(long colorPrimary, long colorSecondary, float alpha, BorderSpec elementSelectorTheme, PaddingSpec linkPaymentLauncherContract, Modifier2 layerMap, ComposableEvent content, int changed) {
        this.colorPrimary = colorPrimary;
        this.colorSecondary = colorSecondary;
        this.alpha = alpha;
        this.themeTypographyDataStore = elementSelectorTheme;
        this.themeTypographyProvider = linkPaymentLauncherContract;
        this.messageProducer = layerMap;
        this.builderAction = content;
        this.changedA = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Number) changedArg).intValue();
        // Bit 0 is ORed into the saved changedA before updateChangedFlags. Bit 0 is the value the
        // other lambdas here pass as the first argument to shouldExecute. The incoming change
        // value is not consulted.
        StringKeyRow.padded(this.colorPrimary, this.colorSecondary, this.alpha, this.themeTypographyDataStore, this.themeTypographyProvider, this.messageProducer, this.builderAction, composer, ComposeStates.updateChangedFlags(this.changedA | 1));
        return Unit.INSTANCE;
    }
}
