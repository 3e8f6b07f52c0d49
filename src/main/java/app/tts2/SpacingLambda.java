/*
 * Replays a TtsPanelUi.TtsBottomSheetContainer call on each invoke, passing the captured spacing
 * and the three o1.j_2 slots: leading, center and trailing.
 */
package app.tts2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SpacingLambda implements Function2 {
    public final float spacing;
    public final o1.j_2 leading;
    public final o1.j_2 center;
    public final o1.j_2 trailing;

    public SpacingLambda(float spacing, o1.j_2 leading, o1.j_2 center, o1.j_2 trailing, int changed) {
        this.spacing = spacing;
        this.leading = leading;
        this.center = center;
        this.trailing = trailing;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        g1.o_2 composer = (g1.o_2) composerArg;
        // The flag argument is a fixed constant, so changedArg has no effect on the call.
        TtsPanelUi.TtsBottomSheetContainer(this.spacing, this.leading, this.center, this.trailing, composer, g1.i_2.J(3505));
        return Unit.INSTANCE;
    }
}
