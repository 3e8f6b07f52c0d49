/*
 * One Function2 class serving three composable calls, picked by kindIdentifier, which each
 * constructor fixes at 0, 1 or 2. The constructors store their arguments in shared Object fields
 * whose meaning depends on the kind, and each case in invoke casts them back to what its
 * constructor stored. Kind 0 calls TintedIcon.draw and returns Unit. Kinds 1 and 2 pass the values
 * plus the incoming flags to helper functions and return whatever those return.
 */
package app.ui;

import com.stripe.android.ui.core.elements.HyperlinkedTextKt;
import com.stripe.android.uicore.elements.compat.CompatTextFieldKt;
import app.dispatch3.LinkSignupState;
import app.modifier.Modifier2;
import graphics.PainterSource;
import runtime.ComposeStates;
import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class MultiValueLambda implements Function2 {
    public final int kindIdentifier;
    public final long colorValue;
    public final Object primaryValue;
    public final Object secondaryValue;
    public final Object tertiaryValue;
    public final int changedPrimary;
    public final int overridePrimary;

    /**
     * Kind 1 layout: text in secondaryValue, modifier in tertiaryValue, style in primaryValue,
     * with changed and defaults in changedPrimary and overridePrimary.
     */
    public MultiValueLambda(String text, Modifier2 modifierPrimary, long colorPrimary, LinkSignupState style, int changed, int defaults) {
        this.kindIdentifier = 1;
        this.secondaryValue = text;
        this.tertiaryValue = modifierPrimary;
        this.colorValue = colorPrimary;
        this.primaryValue = style;
        this.changedPrimary = changed;
        this.overridePrimary = defaults;
    }

    /**
     * Kind 0 layout: painter in primaryValue, the string in secondaryValue, modifier in
     * tertiaryValue.
     */
    public MultiValueLambda(PainterSource colorScheme, String inviteLinkData, Modifier2 moduleState, long themeChanged, int changed, int defaults) {
        this.kindIdentifier = 0;
        this.primaryValue = colorScheme;
        this.secondaryValue = inviteLinkData;
        this.tertiaryValue = moduleState;
        this.colorValue = themeChanged;
        this.changedPrimary = changed;
        this.overridePrimary = defaults;
    }

    /**
     * Kind 2 layout: style in primaryValue, the Float in secondaryValue, the lambda in
     * tertiaryValue; flags goes to changedPrimary and changed goes to overridePrimary.
     */
    public MultiValueLambda(long colorTextSecondary, LinkSignupState style, Float price, Function2 lambda, int flags, int changed) {
        this.kindIdentifier = 2;
        this.colorValue = colorTextSecondary;
        this.primaryValue = style;
        this.secondaryValue = price;
        this.tertiaryValue = lambda;
        this.changedPrimary = flags;
        this.overridePrimary = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kindIdentifier) {
            case 0:
                PainterSource painter = (PainterSource) this.primaryValue;
                String linkUri = (String) this.secondaryValue;
                Modifier2 checkoutCallback = (Modifier2) this.tertiaryValue;
                Composer composer = (Composer) composerArg;
                ((Number) changedArg).intValue();
                // Only this kind rebuilds the flags itself, ORing bit 0 into changedPrimary before
                // updateChangedFlags, while overridePrimary is passed on as it is.
                TintedIcon.draw(painter, linkUri, checkoutCallback, this.colorValue, composer, ComposeStates.updateChangedFlags(this.changedPrimary | 1), this.overridePrimary);
                return Unit.INSTANCE;
            case 1:
                String text = (String) this.secondaryValue;
                Modifier2 modifier = (Modifier2) this.tertiaryValue;
                LinkSignupState paddingDp = (LinkSignupState) this.primaryValue;
                Composer composer2 = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                // The incoming flag value goes to the callee unchanged as its last argument.
                return HyperlinkedTextKt.a(text, modifier, this.colorValue, paddingDp, this.changedPrimary, this.overridePrimary, composer2, intValue);
            // Any kind other than 0 or 1 lands here, and the third constructor is the only one
            // that sets such a value.
            default:
                LinkSignupState errorView = (LinkSignupState) this.primaryValue;
                Float widthPx = (Float) this.secondaryValue;
                Function2 input = (Function2) this.tertiaryValue;
                Composer composer3 = (Composer) composerArg;
                int intValue2 = ((Number) changedArg).intValue();
                return CompatTextFieldKt.g(this.colorValue, errorView, widthPx, input, this.changedPrimary, this.overridePrimary, composer3, intValue2);
        }
    }
}
