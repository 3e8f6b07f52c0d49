/*
 * Composable content that draws a piece of text with the captured palette, in one of four styles
 * chosen by kind. Kinds 0 and 1 both call TtsPanelUi.TtsCaptionText. Kind 0 first checks the
 * changed mask with P and passes flags 0, while kind 1 ignores the mask and passes g1.i_2.J(1).
 * Kind 2 draws the text itself with padding arguments 16 and 12, font size 14, line height 20,
 * captionColor and the text alignment built as q3.k_2(3). Any other kind draws a title with font
 * size 18, line height 27, weight j3.s.j and titleColor. The three-argument constructor gives kind
 * 1 and the (text, palette) constructor gives kind 2. The four-argument constructor takes kind
 * directly.
 */
package app.tts2;

import app.ui.sheet2.l2_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import lambdas.TagLambda;

public final class TitleTextContent implements Function2 {
    // Selects which composable body runs.
    public final int kind;
    public final PlayerPalette palette;
    public final String text;

    public TitleTextContent(PlayerPalette palette, String text, int flags) {
        this.kind = 1;
        this.palette = palette;
        this.text = text;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                g1.o_2 composer = (g1.o_2) composerArg;
                int intValue = (Integer) changedArg;
                g1.t_2 composerImpl = (g1.t_2) composer;
                // For kinds 0, 2 and the default, a false result from P calls S and skips all
                // drawing.
                if (!composerImpl.P(intValue & 1, (intValue & 3) != 2)) {
                    composerImpl.S();
                    break;
                } else {
                    TtsPanelUi.TtsCaptionText(this.palette, this.text, composerImpl, 0);
                    break;
                }
            }
            case 1: {
                g1.o_2 composer = (g1.o_2) composerArg;
                ((Integer) changedArg).intValue();
                TtsPanelUi.TtsCaptionText(this.palette, this.text, composer, g1.i_2.J(1));
                break;
            }
            case 2: {
                g1.o_2 composer = (g1.o_2) composerArg;
                int intValue = (Integer) changedArg;
                g1.t_2 composerImpl = (g1.t_2) composer;
                if (!composerImpl.P(intValue & 1, (intValue & 3) != 2)) {
                    composerImpl.S();
                    break;
                } else {
                    androidx.compose.ui.Modifier paddedModifier = h0.c_2.y(u1.n_2.a, 16, 12);
                    long fontSize = lg.b_2.j(14);
                    long lineHeight = lg.b_2.j(20);
                    long color = this.palette.captionColor;
                    f3.t0_2 textStyle = new f3.t0_2(color, fontSize, null, null, 0L, 0, lineHeight, 16646140);
                    // The value 3 is passed to q3.k_2 as given, and the result is used as the
                    // textAlign argument.
                    q3.k_2 textAlign = new q3.k_2(3);
                    l2_2.b(this.text, paddedModifier, 0L, 0L, null, 0L, textAlign, 0L, 0, false, 0, 0, textStyle, composerImpl, 48, 0, 65020);
                    break;
                }
            }
            default: {
                g1.o_2 composer = (g1.o_2) composerArg;
                int intValue = (Integer) changedArg;
                g1.t_2 composerImpl = (g1.t_2) composer;
                if (!composerImpl.P(intValue & 1, (intValue & 3) != 2)) {
                    composerImpl.S();
                    break;
                } else {
                    androidx.compose.ui.Modifier fillModifier = androidx.compose.foundation.layout.b_2.d(u1.n_2.a, 1.0f);
                    // M returns the value held at this slot. Only when that equals g1.n_2.a is a
                    // new TagLambda(26) made and stored with j0; otherwise the value already held
                    // is used.
                    Object remembered = composerImpl.M();
                    if (remembered == g1.n_2.a) {
                        remembered = new TagLambda(26);
                        composerImpl.j0(remembered);
                    }
                    n8.a_2.p(fillModifier, (Function0) remembered);
                    long fontSize = lg.b_2.j(18);
                    long lineHeight = lg.b_2.j(27);
                    j3.s fontWeight = j3.s.j;
                    long color = this.palette.titleColor;
                    f3.t0_2 textStyle = new f3.t0_2(color, fontSize, fontWeight, null, 0L, 3, lineHeight, 16613368);
                    l2_2.b(this.text, fillModifier, 0L, 0L, null, 0L, null, 0L, 2, false, 1, 0, textStyle, composerImpl, 0, 3120, 55292);
                    break;
                }
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * The byte marker only sets this overload apart from the three-argument one, so any kind,
     * including 0 and values above 2, can be chosen here.
     */
    public TitleTextContent(PlayerPalette palette, String text, int kind, byte marker) {
        this.kind = kind;
        this.palette = palette;
        this.text = text;
    }

    /**
     * Fixes kind 2, which draws the padded caption-coloured text.
     */
    public TitleTextContent(String text, PlayerPalette palette) {
        this.kind = 2;
        this.text = text;
        this.palette = palette;
    }
}
