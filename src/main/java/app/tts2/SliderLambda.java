/*
 * Replays a TtsPanelUi.TtsSpacerColumn call with the captured value and PlayerPalette on each
 * invoke. The flag argument is always J(1), whatever changedArg holds.
 */
package app.tts2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SliderLambda implements Function2 {
    public final float value;
    public final PlayerPalette state;

    public SliderLambda(float value, PlayerPalette state, int changed) {
        this.value = value;
        this.state = state;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        g1.o_2 composer = (g1.o_2) composerArg;
        TtsPanelUi.TtsSpacerColumn
                (this.value, this.state, composer, g1.i_2.J(1));
        return Unit.INSTANCE;
    }
}
