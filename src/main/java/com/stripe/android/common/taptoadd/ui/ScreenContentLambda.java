/*
 * Packs one captured object and one int into a two-argument function that Compose calls with a
 * composer and an int of flags, then routes the call to one of 28 branches chosen by kind. Cases 0
 * through 25 cast the captured object to the type their target function expects, pass it on with
 * intArg, the composer and the flags, and return whatever that function returns. Case 26 and the
 * default branch look up an entry by index in an interval list held by the captured object, invoke
 * that entry's content with its index inside the interval, and return Unit. Each field is final
 * and set once by one of the two constructors.
 */
package com.stripe.android.common.taptoadd.ui;

import app.render.w_2;

import com.stripe.android.customersheet.CustomerSheetViewModel;
import com.stripe.android.customersheet.ui.CustomerSheetScreenKt;
import com.stripe.android.link.ui.PrimaryButtonKt;
import com.stripe.android.link.ui.oauth.OAuthConsentScreenKt;
import com.stripe.android.link.ui.paymentmenthod.PaymentMethodScreenKt;
import com.stripe.android.link.ui.paymentmenthod.PaymentMethodViewModel;
import com.stripe.android.link.ui.signup.SignUpScreenKt;
import com.stripe.android.link.ui.signup.SignUpViewModel;
import com.stripe.android.link.ui.updatecard.UpdateCardScreenKt;
import com.stripe.android.link.ui.updatecard.UpdateCardScreenViewModel;
import com.stripe.android.link.ui.verification.VerificationBodyKt;
import com.stripe.android.link.ui.verification.VerificationScreenKt;
import com.stripe.android.link.ui.verification.VerificationViewModel;
import com.stripe.android.model.CardBrand;
import com.stripe.android.model.ConsentUi;
import com.stripe.android.paymentelement.embedded.content.EmbeddedContent;
import com.stripe.android.paymentelement.embedded.sheet.EmbeddedNavigator;
import com.stripe.android.paymentelement.embedded.sheet.EmbeddedSheetActivity;
import com.stripe.android.paymentsheet.PaymentOptionsViewModel;
import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.PaymentSheetViewModel;
import com.stripe.android.paymentsheet.addresselement.InputAddressScreenKt;
import com.stripe.android.paymentsheet.flowcontroller.DefaultFlowController;
import com.stripe.android.paymentsheet.paymentdatacollection.bacs.BacsMandateConfirmationFormKt;
import com.stripe.android.paymentsheet.paymentdatacollection.cvcrecollection.CvcRecollectionInteractor;
import com.stripe.android.paymentsheet.paymentdatacollection.cvcrecollection.CvcRecollectionScreenKt;
import com.stripe.android.paymentsheet.ui.PaymentSheetScreenKt;
import com.stripe.android.paymentsheet.ui.SavedPaymentMethodTabKt;
import com.stripe.android.paymentsheet.verticalmode.ManageScreenInteractor;
import com.stripe.android.paymentsheet.verticalmode.ManageScreenUIKt;
import com.stripe.android.paymentsheet.verticalmode.PaymentMethodEmbeddedLayoutUIKt;
import com.stripe.android.paymentsheet.verticalmode.SavedPaymentMethodConfirmInteractor;
import com.stripe.android.paymentsheet.verticalmode.SavedPaymentMethodConfirmUIKt;
import com.stripe.android.paymentsheet.viewmodels.BaseSheetViewModel;
import com.stripe.android.ui.core.elements.CardPillElementKt;

import androidx.compose.runtime.Composer;
import g1.ComposerImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

import l0.p_2;
import l0.s;

/**
 * Composable lambda capturing one object and one int; {@code kind} selects the composable it renders.
 */
public final class ScreenContentLambda implements Function2 {

    /**
     * Selects the branch in invoke: 0 to 26 pick a case, and every other value, negative ones
     * included, falls to the default branch.
     */
    public final int kind;

    /**
     * Passed to the target function in every branch; in case 26 and the default branch it is the
     * absolute index looked up in the interval list.
     */
    public final int intArg;

    /**
     * Its runtime type must match what the branch for kind casts it to, or invoke throws
     * ClassCastException before any composable runs.
     */
    public final Object content;

    /**
     * Fixes kind at 21, so an instance built here always takes the saved payment method tab branch
     * with the given int and content.
     */
    public ScreenContentLambda(int intArg, w_2 content) {
        this.kind = 21;
        this.intArg = intArg;
        this.content = content;
    }

    /**
     * Both arguments are cast without a check: the first must be a Composer and the second a
     * non-null Integer, or the cast or the unboxing throws.
     */
    @Override
    public final Object invoke(Object composerArg, Object flagsArg) {

        switch (kind) {

            case 0:
                return TapToAddCollectingScreenKt.a((h0.w_2) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 1:
                return CustomerSheetScreenKt.f((CustomerSheetViewModel) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 2:
                return PrimaryButtonKt.c((Integer) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 3:
                return OAuthConsentScreenKt.l((ConsentUi.ConsentPane.ScopesSection) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 4:
                return PaymentMethodScreenKt.e((PaymentMethodViewModel) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 5:
                return SignUpScreenKt.y((SignUpViewModel) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 6:
                return UpdateCardScreenKt.f((UpdateCardScreenViewModel) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 7:
                return VerificationBodyKt.c((ConsentUi.ConsentSection) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 8:
                return VerificationScreenKt.b((VerificationViewModel) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 9:
                return EmbeddedContent.b((EmbeddedContent) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 10:
                return EmbeddedNavigator.Screen.Form.k((EmbeddedNavigator.Screen.Form) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 11:
                return EmbeddedNavigator.Screen.ManageAll.k((EmbeddedNavigator.Screen.ManageAll) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 12:
                return EmbeddedNavigator.Screen.ManageUpdate.b((EmbeddedNavigator.Screen.ManageUpdate) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 13:
                return EmbeddedSheetActivity.q((EmbeddedSheetActivity) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 14:
                return InputAddressScreenKt.m((ts.a_2) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 15:
                return DefaultFlowController.e((DefaultFlowController) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 16:
                return BacsMandateConfirmationFormKt.f((Function1) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 17:
                return CvcRecollectionScreenKt.q((CvcRecollectionInteractor) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 18:
                return PaymentSheetScreenKt.u((BaseSheetViewModel) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 19:
                return PaymentSheetScreenKt.h((PaymentSheetViewModel) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 20:
                return PaymentSheetScreenKt.o((PaymentOptionsViewModel) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 21:
            {
                // Unlike the other direct cases, this call takes the int first and the captured
                // object second.
                w_2 tabContent = (w_2) content;
                Composer composer = (Composer) composerArg;
                int flags = (Integer) flagsArg;
                return SavedPaymentMethodTabKt.a(intArg, tabContent, composer, flags);
            }
            case 22:
                return ManageScreenUIKt.a((ManageScreenInteractor) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 23:
                return PaymentMethodEmbeddedLayoutUIKt.q((PaymentSheet.Appearance.Embedded.RowStyle) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 24:
                return SavedPaymentMethodConfirmUIKt.b((SavedPaymentMethodConfirmInteractor) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 25:
                return CardPillElementKt.a((CardBrand) content, intArg, (Composer) composerArg, (Integer) flagsArg);
            case 26:
            {
                j0.i_2 itemProvider = (j0.i_2) content;
                Composer composer = (Composer) composerArg;
                int flags = (Integer) flagsArg;
                // True unless the low two bits of flags equal 2: flags 2 or 6 give false, while 0,
                // 1 and 3 give true; this value and the lowest flag bit feed the check on the next
                // line that decides whether the entry is composed.
                boolean shouldCompose = (flags & 3) != 2;
                ComposerImpl composerImpl = (ComposerImpl) composer;
                if (composerImpl.P(flags & 1, shouldCompose)) {
                    a1.l intervals = itemProvider.b.c;
                    int index = intArg;
                    k0.h_2 interval = intervals.h(index);
                    // Converts the absolute index into one relative to the interval found: if
                    // interval.a is 5 and intArg is 7, localIndex is 2.
                    int localIndex = index - interval.a;
                    ((j0.g_2) interval.c).c.invoke(itemProvider.c, Integer.valueOf(localIndex), composerImpl, Integer.valueOf(0));
                } else {
                    // Reached only when the check above returns false, so the entry's content is
                    // not invoked on this path.
                    composerImpl.S();
                }
                // Case 26 and the default branch return Unit themselves rather than a target
                // function's result.
                return Unit.INSTANCE;
            }
            // Catches every kind outside 0 to 26 and mirrors case 26, except that it reads the
            // interval list through a method call on the captured object and passes s.a instead of
            // one of that object's fields as the first argument to the entry's content.
            default:
            {
                p_2 itemProvider = (p_2) content;
                Composer composer = (Composer) composerArg;
                int flags = (Integer) flagsArg;
                boolean shouldCompose = (flags & 3) != 2;
                ComposerImpl composerImpl = (ComposerImpl) composer;
                if (composerImpl.P(flags & 1, shouldCompose)) {
                    a1.l intervals = itemProvider.b.j();
                    int index = intArg;
                    k0.h_2 interval = intervals.h(index);
                    int localIndex = index - interval.a;
                    // The entry's content is a four-argument function; it receives s.a, the local
                    // index, the composer and a fixed Integer 0 as its last argument.
                    Function4 itemContent = ((l0.k_2) interval.c).b;
                    itemContent.invoke(s.a, Integer.valueOf(localIndex), composerImpl, Integer.valueOf(0));
                } else {
                    composerImpl.S();
                }
                return Unit.INSTANCE;
            }
        }

    }

    /**
     * General constructor used for any kind; its parameter order is content, intArg, kind, unlike
     * the field order, and nothing ties kind to the type of content.
     */
    public ScreenContentLambda(Object content, int intArg, int kind) {
        this.kind = kind;
        this.content = content;
        this.intArg = intArg;
    }
}
