/*
 * Composable content that draws TtsPanelUi.TtsDivider with the captured palette. The one-argument
 * constructor sets kind 0: P checks the changed mask, and the divider is drawn with flags 0 or S
 * is called instead. The two-argument constructor sets kind 1, which ignores the incoming mask and
 * passes g1.i_2.J(1) as the flags.
 */
package app.tts2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SectionContent implements Function2 {
    // Selects which composable body runs.
    public final int kind;
    public final PlayerPalette palette;

    public SectionContent(PlayerPalette palette) {
        this.kind = 0;
        this.palette = palette;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int currentKind = this.kind;
        g1.o_2 composer = (g1.o_2) composerArg;
        Integer changed = (Integer) changedArg;
        // Any kind other than 0 takes the default branch.
        switch (currentKind) {
            case 0: {
                int intValue = changed;
                g1.t_2 composerImpl = (g1.t_2) composer;
                if (!composerImpl.P(intValue & 1, (intValue & 3) != 2)) {
                    composerImpl.S();
                } else {
                    TtsPanelUi.TtsDivider(this.palette, composerImpl, 0);
                }
                break;
            }
            default:
                changed.intValue();
                TtsPanelUi.TtsDivider(this.palette, composer, g1.i_2.J(1));
                break;
        }
        return Unit.INSTANCE;
    }

    /**
     * The flags argument does not change behaviour; only picking this overload matters, because it
     * sets kind 1.
     */
    public SectionContent(PlayerPalette palette, int flags) {
        this.kind = 1;
        this.palette = palette;
    }
}
