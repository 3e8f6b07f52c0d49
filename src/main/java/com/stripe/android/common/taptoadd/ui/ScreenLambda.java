/*
 * Holds up to five captured objects plus an int named changed; when Compose calls it with a
 * composer and a flags int, it casts those objects to the types the branch chosen by kind needs
 * and forwards them. Kinds 0 through 7 pass changed and the incoming flags to a screen or row
 * function and return its result. Kind 8 and the default branch ignore the value of the incoming
 * flags, derive flags from changed through g1.i_2.J, and return Unit. Each field is final and set
 * once by one of the two constructors.
 */
package com.stripe.android.common.taptoadd.ui;

import com.stripe.android.CardBrandFilter;
import com.stripe.android.CardFundingFilter;
import com.stripe.android.link.LinkAppearance;
import com.stripe.android.link.onramp.ui.OnrampKYCRefreshScreenKt;
import com.stripe.android.link.onramp.ui.VerifyKYCInfo;
import com.stripe.android.link.ui.wallet.WalletScreenKt;
import com.stripe.android.link.ui.wallet.WalletUiState;
import com.stripe.android.model.CardBrand;
import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.state.WalletsState;
import com.stripe.android.paymentsheet.ui.PaymentSheetScreenKt;
import com.stripe.android.paymentsheet.ui.UpdatePaymentMethodUIKt;
import com.stripe.android.paymentsheet.verticalmode.PaymentMethodRowButtonKt;
import com.stripe.android.uicore.elements.AutocompleteAddressInteractor;
import com.stripe.android.uicore.elements.InlineAddressPredictionsUIKt;

import androidx.compose.runtime.Composer;

import app.dispatch4.i1_2;
import app.dispatch4.w_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import app.modifier.q_2;

import app.util11.o1_2;
import app.util11.q1_2;
import app.util11.t1_2;
import app.util11.z_2;

/**
 * Composable lambda that forwards its captured arguments to the composable selected by {@code kind}.
 */
public final class ScreenLambda implements Function2 {

    /**
     * Picks the branch in invoke; 0 to 8 select a case, and any other value reaches the default
     * branch.
     */
    public final int kind;
    /**
     * Each of arg1 to arg5 is typed Object and cast per branch, so a value of the wrong type for
     * the chosen kind throws ClassCastException only when invoke runs.
     */
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;
    public final Object arg5;
    /**
     * Forwarded unchanged as its own argument by kinds 0 to 7, and used to build the flags that
     * kind 8 and the default branch pass on.
     */
    public final int changed;

    /**
     * Generic constructor taking the five objects in field order, then changed and kind; kind is
     * not checked against the objects' types.
     */
    public ScreenLambda(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, int changed, int kind) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.changed = changed;
    }

    /**
     * Fixes kind at 4; the strings land in arg3, arg4, arg1 and arg2 in parameter order, and case
     * 4 reads them back in that same order, so the call receives them exactly as they were passed
     * here.
     */
    public ScreenLambda(String arg3, String arg4, String arg1, String arg2, q_2 arg5, int changed) {
        this.kind = 4;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg5 = arg5;
        this.changed = changed;
    }

    /**
     * flagsArg is cast to Integer in every branch, so a null or non-Integer second argument throws
     * even in the branches that discard its value.
     */
    @Override
    public final Object invoke(Object composerArg, Object flagsArg) {

        switch (kind) {

            // Kinds 0 through 7 all pass changed just before the composer and the incoming flags,
            // and return the target function's own result.
            case 0:
            {
                w_2 scope = (w_2) arg1;
                CardBrand cardBrand = (CardBrand) arg2;
                String first = (String) arg3;
                String second = (String) arg4;
                Function2 content = (Function2) arg5;
                Composer composer = (Composer) composerArg;
                int flags = (Integer) flagsArg;
                return TapToAddCardLayoutKt.a(scope, cardBrand, first, second, content, changed, composer, flags);
            }

            case 1:
            {
                LinkAppearance.State state = (LinkAppearance.State) arg1;
                VerifyKYCInfo info = (VerifyKYCInfo) arg2;
                Function0 first = (Function0) arg3;
                Function0 second = (Function0) arg4;
                Function0 third = (Function0) arg5;
                Composer composer = (Composer) composerArg;
                int flags = (Integer) flagsArg;
                return OnrampKYCRefreshScreenKt.l(state, info, first, second, third, changed, composer, flags);
            }

            case 2:
            {
                WalletUiState state = (WalletUiState) arg1;
                Function1 first = (Function1) arg2;
                Function1 second = (Function1) arg3;
                Function0 third = (Function0) arg4;
                Function0 fourth = (Function0) arg5;
                Composer composer = (Composer) composerArg;
                int flags = (Integer) flagsArg;
                return WalletScreenKt.d(state, first, second, third, fourth, changed, composer, flags);
            }

            case 3:
            {
                WalletsState state = (WalletsState) arg1;
                Function0 first = (Function0) arg2;
                Function0 second = (Function0) arg3;
                CardBrandFilter brandFilter = (CardBrandFilter) arg4;
                CardFundingFilter fundingFilter = (CardFundingFilter) arg5;
                Composer composer = (Composer) composerArg;
                int flags = (Integer) flagsArg;
                return PaymentSheetScreenKt.m(state, first, second, brandFilter, fundingFilter, changed, composer, flags);
            }

            case 4:
            {
                String first = (String) arg3;
                String second = (String) arg4;
                // arg1 and arg2 become the third and fourth strings, matching the third and fourth
                // constructor parameters.
                String third = (String) arg1;
                String fourth = (String) arg2;
                q_2 modifier = (q_2) arg5;
                Composer composer = (Composer) composerArg;
                int flags = (Integer) flagsArg;
                return UpdatePaymentMethodUIKt.c(first, second, third, fourth, modifier, changed, composer, flags);
            }

            case 5:
            {
                i1_2 scope = (i1_2) arg1;
                Function3 first = (Function3) arg2;
                q_2 modifier = (q_2) arg3;
                Function3 second = (Function3) arg4;
                Function3 third = (Function3) arg5;
                Composer composer = (Composer) composerArg;
                int flags = (Integer) flagsArg;
                return PaymentMethodRowButtonKt.a(scope, first, modifier, second, third, changed, composer, flags);
            }

            case 6:
            {
                i1_2 scope = (i1_2) arg1;
                Function3 first = (Function3) arg2;
                q_2 modifier = (q_2) arg3;
                PaymentSheet.Appearance.Embedded.RowStyle.FlatWithDisclosure rowStyle = (PaymentSheet.Appearance.Embedded.RowStyle.FlatWithDisclosure) arg4;
                Function3 second = (Function3) arg5;
                Composer composer = (Composer) composerArg;
                int flags = (Integer) flagsArg;
                return PaymentMethodRowButtonKt.i(scope, first, modifier, rowStyle, second, changed, composer, flags);
            }

            case 7:
            {
                AutocompleteAddressInteractor.InlinePredictionsState state = (AutocompleteAddressInteractor.InlinePredictionsState) arg1;
                // Cast to a boxed Integer, so a null arg2 is forwarded as null rather than failing
                // here.
                Integer number = (Integer) arg2;
                Function1 first = (Function1) arg3;
                Function0 second = (Function0) arg4;
                Function0 third = (Function0) arg5;
                Composer composer = (Composer) composerArg;
                int flags = (Integer) flagsArg;
                return InlineAddressPredictionsUIKt.a(state, number, first, second, third, changed, composer, flags);
            }

            case 8:
            {
                o1.j_2 lambda = (o1.j_2) arg1;
                Composer composer = (Composer) composerArg;
                ((Integer) flagsArg).intValue();
                // The incoming flags are dropped, and 1 is ORed onto the result of J, whereas the
                // default branch ORs 1 onto changed before calling J.
                int flags = g1.i_2.J(changed) | 1;
                // arg2 to arg5 reach g with no cast at all, so only g constrains their types.
                lambda.g(arg2, arg3, arg4, arg5, composer, flags);
                return Unit.INSTANCE;
            }

            default:
            {
                q1_2 first = (q1_2) arg1;
                o1_2 second = (o1_2) arg2;
                z_2 last = (z_2) arg5;
                Composer composer = (Composer) composerArg;
                ((Integer) flagsArg).intValue();
                // Sets the lowest bit of changed before calling J: changed 4 and changed 5 both
                // become J(5).
                int flags = g1.i_2.J(changed | 1);
                // arg3 and arg4 are passed through as plain objects, and any result of t1_2.a is
                // dropped in favor of Unit.
                t1_2.a(first, second, arg3, arg4, last, composer, flags);
                return Unit.INSTANCE;
            }
        }

    }
}
