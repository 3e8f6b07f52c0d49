/*
 * Composable lambda that, unless the composer lets it skip, forwards its stored content, modifier,
 * two lambdas, shape and two colors to Artifact.render.
 */
package app.ui;

import app.modifier.Modifier2;
import app.render.ShapeSpec;
import composable.ComposableEvent;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.Composer;
import runtime.Composer2;

public final class ContentLambda implements Function2 {
    public final ShapeSpec shapeValue;
    public final ComposableEvent contentLambda;
    public final Modifier2 modifierValue;
    public final Function2 lambdaSecondary;
    public final Function2 lambdaTertiary;
    public final long colorSecondary;
    public final long colorTertiary;

    /**
     * The argument order differs from the field order: content and modifier come first, the two
     * lambdas next, then the shape and the colors.
     */
    public ContentLambda(ComposableEvent biometricResultFlow, Modifier2 passwordFreeAuthProvider, Function2 biometricRegistrationScreenRoute, Function2 biometricRegistrationScreen, ShapeSpec context, long colorSecondary, long colorTertiary) {
        this.contentLambda = biometricResultFlow;
        this.modifierValue = passwordFreeAuthProvider;
        this.lambdaSecondary = biometricRegistrationScreenRoute;
        this.lambdaTertiary = biometricRegistrationScreen;
        this.shapeValue = context;
        this.colorSecondary = colorSecondary;
        this.colorTertiary = colorTertiary;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int intValue = ((Number) changedArg).intValue();
        Composer2 composer2 = (Composer2) composer;
        // Mask 3 covers bit 0 and the lambda's one flag slot. Only the value 2 makes the second
        // argument false, and a false result skips the group.
        if (!composer2.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
            composer2.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        // Passing 0 as the change word gives Artifact.render no claim that any argument is
        // unchanged.
        Artifact.render(this.contentLambda, this.modifierValue, this.lambdaSecondary, this.lambdaTertiary, this.shapeValue, this.colorSecondary, this.colorTertiary, composer2, 0);
        return Unit.INSTANCE;
    }
}
