/*
 * Replays one TtsPanelUi.TtsSectionCard call with the captured text, PlayerPalette, width and
 * height on each invoke.
 */
package app.tts2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SizedLambda implements Function2 {
    public final String text;
    public final PlayerPalette state;
    public final float width;
    public final float height;
    public final int iconRes;
    public final int flags;

    public SizedLambda(String text, PlayerPalette state, float width, float height, int iconRes, int flags) {
        this.text = text;
        this.state = state;
        this.width = width;
        this.height = height;
        this.iconRes = iconRes;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // iconRes, with its low bit forced on (2 becomes 3), fills the flag slot, and flags is
        // passed last unchanged.
        TtsPanelUi.TtsSectionCard(this.text, this.state, this.width, this.height, (g1.o_2)composerArg, g1.i_2.J(this.iconRes | 1), this.flags);
        return Unit.INSTANCE;
    }
}
