/*
 * Function2 with two shapes, set by constructor. caseIndex 0 replays
 * TtsPanelUi.TtsExpandableHeader with a string, a delay and a click callback. caseIndex 1 replays
 * p0.a_2.a with an a1.p_2 value, a Modifier and the same long.
 */
package app.tts2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TextLambda implements Function2 {
    public final int caseIndex;
    public final Object text;
    /**
     * Holds a Function0 in case 0 but a Modifier in case 1; invoke casts it according to
     * caseIndex.
     */
    public final Object onClick;
    public final long delay;

    public TextLambda(String text, long delay, Function0 onClick, int changed) {
        this.caseIndex = 0;
        this.text = text;
        this.delay = delay;
        this.onClick = onClick;
    }

    public TextLambda(a1.p_2 text, androidx.compose.ui.Modifier onClick, long delay, int changed) {
        this.caseIndex = 1;
        this.text = text;
        this.onClick = onClick;
        this.delay = delay;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.caseIndex) {
            case 0:
                TtsPanelUi.TtsExpandableHeader((String)this.text, this.delay, (Function0)this.onClick,
                        (g1.o_2)composerArg, g1.i_2.J(49));
                break;
            // Any caseIndex other than 0 lands here.
            default:
                p0.a_2.a((a1.p_2)this.text, (androidx.compose.ui.Modifier)this.onClick,
                        this.delay, (g1.o_2)composerArg, g1.i_2.J(1));
                break;
        }
        return Unit.INSTANCE;
    }
}
