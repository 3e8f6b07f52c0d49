/*
 * Defers one of thirty composable calls as a Kotlin Function2; each call takes a single int, a
 * Composer and a boxed int. The instance holds only the variant and the int. invoke() converts
 * both arguments once, before choosing the case, then passes the stored int first, the Composer
 * second and the unboxed int last.
 */
package com.stripe.android.common.taptoadd.ui;

import com.stripe.android.link.onramp.ui.OnrampKYCRefreshScreenKt;
import com.stripe.android.link.ui.ErrorTextKt;
import com.stripe.android.link.ui.LinkAppBarKt;
import com.stripe.android.link.ui.LinkLoadingScreenKt;
import com.stripe.android.link.ui.LinkSpinnerKt;
import com.stripe.android.link.ui.LinkTermsKt;
import com.stripe.android.link.ui.PrimaryButtonKt;
import com.stripe.android.link.ui.SecondaryButtonKt;
import com.stripe.android.link.ui.inline.LinkInlineSignupFieldsKt;
import com.stripe.android.link.ui.inline.LinkInlineSignupKt;
import com.stripe.android.link.ui.inline.LinkOptionalInlineSignupKt;
import com.stripe.android.link.ui.oauth.OAuthConsentScreenKt;
import com.stripe.android.link.ui.signup.SignUpScreenKt;
import com.stripe.android.link.ui.updatecard.UpdateCardScreenKt;
import com.stripe.android.link.ui.verification.VerificationBodyKt;
import com.stripe.android.link.ui.verification.VerificationDialogKt;
import com.stripe.android.link.ui.verification.VerificationScreenKt;
import com.stripe.android.link.ui.wallet.LinkInline2FASectionKt;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class f_2 implements Function2 {
    // Selects which call invoke() forwards to.
    public final int a;
    /**
     * The int that every case passes as the first argument; a given instance always sends the same
     * value.
     */
    public final int b;

    /**
     * Arguments arrive as (flags, variant), the reverse of the field order. For example, new
     * f_2(3, 0) stores a = 0 and b = 3, so invoke(composer, 5) calls TapToAddCardKt.c(3, composer,
     * 5).
     */
    public f_2(int flags, int variant) {
        this.a = variant;
        this.b = flags;
    }

    @Override
    public final Object invoke(Object composer, Object mask) {
        int variant = this.a;
        // Casting and unboxing happen before the switch. A non-Composer first argument, or a null
        // or non-Integer second argument, throws whatever the variant is.
        Composer composer2 = (Composer) composer;
        int intValue = ((Integer) mask).intValue();
        // Each case returns the target's result unchanged. Several targets share a declaring class
        // and differ only by method: cases 3–4, 5–6, 8–9, 13–15, 16–18, 20–21, and 26–28 together
        // with the default.
        switch (variant) {
            case 0:
                return TapToAddCardKt.c(this.b, composer2, intValue);
            case 1:
                return OnrampKYCRefreshScreenKt.j(this.b, composer2, intValue);
            case 2:
                return ErrorTextKt.b(this.b, composer2, intValue);
            case 3:
                return LinkAppBarKt.c(this.b, composer2, intValue);
            case 4:
                return LinkAppBarKt.a(this.b, composer2, intValue);
            case 5:
                return LinkLoadingScreenKt.b(this.b, composer2, intValue);
            case 6:
                return LinkLoadingScreenKt.c(this.b, composer2, intValue);
            case 7:
                return LinkSpinnerKt.b(this.b, composer2, intValue);
            case 8:
                return LinkTermsKt.c(this.b, composer2, intValue);
            case 9:
                return LinkTermsKt.a(this.b, composer2, intValue);
            case 10:
                return PrimaryButtonKt.e(this.b, composer2, intValue);
            case 11:
                return SecondaryButtonKt.c(this.b, composer2, intValue);
            case 12:
                return LinkInlineSignupFieldsKt.c(this.b, composer2, intValue);
            case 13:
                return LinkInlineSignupKt.l(this.b, composer2, intValue);
            case 14:
                return LinkInlineSignupKt.s(this.b, composer2, intValue);
            case 15:
                return LinkInlineSignupKt.d(this.b, composer2, intValue);
            case 16:
                return LinkOptionalInlineSignupKt.b(this.b, composer2, intValue);
            case 17:
                return LinkOptionalInlineSignupKt.e(this.b, composer2, intValue);
            case 18:
                return LinkOptionalInlineSignupKt.c(this.b, composer2, intValue);
            case 19:
                return OAuthConsentScreenKt.a(this.b, composer2, intValue);
            case 20:
                return SignUpScreenKt.a(this.b, composer2, intValue);
            case 21:
                return SignUpScreenKt.z(this.b, composer2, intValue);
            case 22:
                return UpdateCardScreenKt.c(this.b, composer2, intValue);
            case 23:
                return VerificationBodyKt.k(this.b, composer2, intValue);
            case 24:
                return VerificationDialogKt.f(this.b, composer2, intValue);
            case 25:
                return VerificationScreenKt.a(this.b, composer2, intValue);
            case 26:
                return LinkInline2FASectionKt.d(this.b, composer2, intValue);
            case 27:
                return LinkInline2FASectionKt.m(this.b, composer2, intValue);
            case 28:
                return LinkInline2FASectionKt.n(this.b, composer2, intValue);
            // Any variant outside 0 to 28, including negative ones, falls through to
            // LinkInline2FASectionKt.j instead of failing.
            default:
                return LinkInline2FASectionKt.j(this.b, composer2, intValue);
        }
    }
}
