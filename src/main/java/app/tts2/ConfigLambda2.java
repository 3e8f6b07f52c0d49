/*
 * Function2 that, on each invoke, hands the captured title, progress, visible flag, PlayerPalette
 * and dismiss callback to ValueBase.c with the given composer, then returns Unit.
 */
package app.tts2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Replays one call to io.sentry.config.ValueBase.c with the captured values. The last int is always the
 * fixed 1, whatever changedArg holds.
 */
public final class ConfigLambda2 implements Function2 {
    public final String title;
    public final float progress;
    public final boolean visible;
    public final PlayerPalette state;
    public final Function0 onDismiss;

    public ConfigLambda2(String title, float progress, boolean visible, PlayerPalette state, Function0 onDismiss, int changed) {
        this.title = title;
        this.progress = progress;
        this.visible = visible;
        this.state = state;
        this.onDismiss = onDismiss;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // composerArg must be a g1.o_2. Any other object makes this cast throw ClassCastException
        // before ValueBase.c runs.
        g1.o_2 composer = (g1.o_2) composerArg;
        io.sentry.config.ValueBase.c(this.title, this.progress, this.visible, this.state, this.onDismiss, composer, g1.i_2.J(1));
        return Unit.INSTANCE;
    }
}
