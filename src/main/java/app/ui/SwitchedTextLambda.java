/*
 * Four composable lambdas in one class, chosen by kindLookup. Kind 0 provides colorSecondary as a
 * ColorValue through NativeDrmApi.local and uses a nested kind-1 instance of this class as its
 * content. Kind 1 provides either widthOverride or the color's alpha through DrawParams.local
 * around the stored lambda. Kind 2 and every other kind hand the color, width and lambda to
 * CompatTextFieldKt functions along with the incoming flags.
 */
package app.ui;

import app.render.ColorValue;
import com.stripe.android.uicore.elements.compat.CompatTextFieldKt;
import composable.ComposableLambdas;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import runtime.ComposeStates;
import androidx.compose.runtime.Composer;
import runtime.Composer2;

public final class SwitchedTextLambda implements Function2 {
    public final int kindLookup;
    public final long colorSecondary;
    public final Function2 lambdaActionValue;
    public final Float widthOverride;

    public SwitchedTextLambda(long backgroundColor, Float widthOverride, Function2 lambdaActionValue, int kind) {
        this.kindLookup = kind;
        this.colorSecondary = backgroundColor;
        this.widthOverride = widthOverride;
        this.lambdaActionValue = lambdaActionValue;
    }

    /**
     * Holds the same fields as the first constructor in a different argument order; kind 0 uses
     * this form to build its nested kind-1 lambda.
     */
    public SwitchedTextLambda(Float widthOverride, Function2 lambdaActionValue, long colorSecondary, int kind) {
        this.kindLookup = kind;
        this.widthOverride = widthOverride;
        this.lambdaActionValue = lambdaActionValue;
        this.colorSecondary = colorSecondary;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Function2 function2 = this.lambdaActionValue;
        switch (this.kindLookup) {
            case 0: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                Composer2 composer2 = (Composer2) composer;
                if (!composer2.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
                    composer2.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                // The nested lambda copies this instance's width, lambda and color, so when
                // widthOverride is null both provided values come from the same colorSecondary.
                ComposeStates.provide(NativeDrmApi.local.provides(new ColorValue(this.colorSecondary)), ComposableLambdas.rememberLambda(-1624601445, new SwitchedTextLambda(this.widthOverride, this.lambdaActionValue, this.colorSecondary, 1), composer2), composer2, 56);
                return Unit.INSTANCE;
            }
            case 1: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                Composer2 composer2 = (Composer2) composer;
                if (!composer2.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
                    composer2.skipToGroupEnd();
                    return Unit.INSTANCE;
                }
                Float width = this.widthOverride;
                // A non-null widthOverride wins, and the color's alpha is provided only when it is
                // null. With widthOverride 0.5f, DrawParams gets 0.5f and the alpha is never read.
                if (width != null) {
                    // Separate group keys keep the two branches apart in composition, and each
                    // startGroup is closed by endGroup before returning.
                    composer2.startGroup(1484860324);
                    ComposeStates.provide(DrawParams.local.provides(width), function2, composer2, 8);
                    composer2.endGroup(false);
                    return Unit.INSTANCE;
                }
                composer2.startGroup(1485059902);
                ComposeStates.provide(DrawParams.local.provides(ColorValue.alpha(this.colorSecondary)), function2, composer2, 8);
                composer2.endGroup(false);
                return Unit.INSTANCE;
            }
            case 2:
                // Kinds 2 and above skip the shouldExecute check here and pass the raw flag value
                // to their target.
                return CompatTextFieldKt.f(this.colorSecondary, this.widthOverride, function2, (Composer) composerArg, ((Number) changedArg).intValue());
            default:
                // Any kind other than 0, 1 or 2 reaches CompatTextFieldKt.n.
                return CompatTextFieldKt.n(this.colorSecondary, this.widthOverride, function2, (Composer) composerArg, ((Number) changedArg).intValue());
        }
    }
}
