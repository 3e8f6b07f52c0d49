/*
 * Composable lambda that blends the current typography's primary and secondary styles, copies the
 * result with borderWidth when activeState is set, and renders lambdaPrimary through
 * TurnAlignment.apply in colorPrimary.
 */
package app.ui;

import app.dispatch3.LinkSignupState;
import app.dispatch3.TextStyles;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.Composer;
import runtime.Composer2;
import runtime.LocalKey;

public final class BorderedTextLambda implements Function2 {
    public final Function2 lambdaPrimary;
    public final long colorPrimary;
    public final boolean activeState;
    public final long borderWidth;
    public final float colorSecondary;

    public BorderedTextLambda(float widthDp, long value, Function2 lambda, boolean isFocused, long errorColor) {
        this.colorSecondary = widthDp;
        this.colorPrimary = value;
        this.lambdaPrimary = lambda;
        this.activeState = isFocused;
        this.borderWidth = errorColor;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int intValue = ((Number) changedArg).intValue();
        Composer2 composer2 = (Composer2) composer;
        // Mask 3 covers bit 0 and the one parameter slot. The second argument is false only for
        // the value 2, and a false result skips the group.
        if (!composer2.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
            composer2.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        LocalKey typographyKey = TypographyLocals.current;
        // The typography local is consumed twice, once for each style, and the float
        // colorSecondary is the blend argument between them.
        LinkSignupState progressStep = TextStyles.blend(((ProgressState) composer2.consume(typographyKey)).primaryStyle, ((ProgressState) composer2.consume(typographyKey)).secondaryStyle, this.colorSecondary);
        if (this.activeState) {
            // The mask 16777214 has bits 1 through 23 set and bit 0 clear. Bit 0 lines up with
            // borderWidth, the only argument here that is not a zero or a null.
            progressStep = LinkSignupState.copyWith(progressStep, this.borderWidth, 0L, null, null, 0L, 0, 0L, null, null, 16777214);
        }
        TurnAlignment.apply(this.colorPrimary, progressStep, this.lambdaPrimary, composer2, 384, 0);
        return Unit.INSTANCE;
    }
}
