/*
 * Holds the two captured arguments and the changed flags of one composable call, and replays that
 * call when Compose invokes it with a Composer and an Integer. The variant, fixed at construction,
 * picks the target. Values 0 to 28 each have their own case, and any other value falls to the
 * ManageSavedPaymentMethods branch. first and second are cast to the types that case expects, so a
 * mismatch fails with ClassCastException only at invoke time. Only variant 0 returns Unit itself;
 * every other branch returns whatever its target returns.
 */
package app.ui;

import app.dispatch3.LinkSignupState;
import app.dispatch4.ContentScope;
import app.modifier.Modifier2;
import flows.StateFlowsHolder;
import nav.Anchors;
import androidx.compose.runtime.Composer;
import runtime.ComposeStates;
import com.stripe.android.common.nfcscan.NfcScanningViewState;
import com.stripe.android.common.nfcscan.tapzone.TapZone;
import com.stripe.android.common.nfcscan.ui.DeviceRotation;
import com.stripe.android.common.nfcscan.ui.NfcScanningScreenKt;
import com.stripe.android.common.taptoadd.TapToAddImageRepository;
import com.stripe.android.common.taptoadd.ui.TapToAddCardKt;
import com.stripe.android.common.taptoadd.ui.TapToAddLayoutKt;
import com.stripe.android.common.taptoadd.ui.TapToAddNavigator;
import com.stripe.android.common.taptoadd.ui.TapToAddThemeKt;
import com.stripe.android.common.ui.PaymentElementComposeKt;
import com.stripe.android.core.strings.ResolvableString;
import com.stripe.android.link.LinkActivityViewModel;
import com.stripe.android.link.LinkScreenContentKt;
import com.stripe.android.link.ui.LinkAppBarMenuKt;
import com.stripe.android.link.ui.LinkNavHostKt;
import com.stripe.android.link.ui.signup.SignUpScreenKt;
import com.stripe.android.link.ui.verification.VerificationViewState;
import com.stripe.android.link.ui.wallet.LinkInline2FASectionKt;
import com.stripe.android.link.ui.wallet.WalletScreenKt;
import com.stripe.android.model.CardBrand;
import com.stripe.android.model.LinkBrand;
import com.stripe.android.paymentelement.WalletButtonsViewClickHandler;
import com.stripe.android.paymentelement.callbacks.PaymentElementCallbacks;
import com.stripe.android.paymentsheet.addresselement.AutocompleteAppearanceContext;
import com.stripe.android.paymentsheet.flowcontroller.DefaultFlowController;
import com.stripe.android.paymentsheet.navigation.PaymentSheetScreen;
import com.stripe.android.uicore.elements.OTPElement;
import com.stripe.android.uicore.elements.bottomsheet.StripeBottomSheetState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Shared composable lambda; {@code variant} selects which composable is re-invoked with the two captured arguments.
 */
public final class ScreenRenderer implements Function2 {

    /**
     * Chooses the switch branch in invoke. It is never range-checked, so an out-of-range value,
     * negative ones included, takes the default branch.
     */
    public final int variant;
    /**
     * Untyped captured arguments whose required types depend entirely on variant. For example,
     * variant 1 needs a TapZone and a DeviceRotation, and variant 3 needs a CardBrand and a
     * String.
     */
    public final Object first;
    public final Object second;
    /**
     * Captured at construction. Variant 0 transforms it before use; every other variant passes it
     * through unchanged as the third argument.
     */
    public final int changed;

    /**
     * The parameter order differs from the field order: variant comes last here, after changed.
     */
    public ScreenRenderer(Object first, Object second, int changed, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object value, Object value2) {
        // In every branch, value must be a Composer and value2 an Integer. A null value2 throws
        // NullPointerException, either on unboxing or on getClass.
        switch (this.variant) {
            // Unlike the other branches, variant 0 drops the incoming int. It sets bit 0 of
            // changed, passes that through ComposeStates.updateFlags, and hands TtsEvent.render a
            // single flags value after the Composer.
            case 0:
                LinkSignupState linkSignupState = (LinkSignupState) this.first;
                Function2 function2 = (Function2) this.second;
                ((Integer) value2).getClass();
                int flags = ComposeStates.updateFlags(this.changed | 1);
                TtsEvent.render(linkSignupState, function2, (Composer) value, flags);
                return Unit.INSTANCE;
            // From here on, each branch calls target(first, second, changed, composer,
            // intFromValue2), passing the raw flags and the incoming int as separate arguments.
            // For example, variant 1 with changed 0 and value2 7 calls
            // NfcScanningScreenKt.b(tapZone, rotation, 0, composer, 7).
            case 1:
                TapZone tapZone = (TapZone) this.first;
                DeviceRotation deviceRotation = (DeviceRotation) this.second;
                int intValue = ((Integer) value2).intValue();
                return NfcScanningScreenKt.b(tapZone, deviceRotation, this.changed, (Composer) value, intValue);
            // Variant 2 needs an NfcScanningViewState first and a Function1 second.
            case 2:
                NfcScanningViewState nfcScanningViewState = (NfcScanningViewState) this.first;
                Function1 function1 = (Function1) this.second;
                int intValue2 = ((Integer) value2).intValue();
                return NfcScanningScreenKt.d(nfcScanningViewState, function1, this.changed, (Composer) value, intValue2);
            case 3:
                CardBrand cardBrand = (CardBrand) this.first;
                String str = (String) this.second;
                int intValue3 = ((Integer) value2).intValue();
                return TapToAddCardKt.a(cardBrand, str, this.changed, (Composer) value, intValue3);
            // Variants 4 and 5 both target TapToAddLayoutKt. They pair a Function1 with a
            // different first argument: a StateFlowsHolder or a TapToAddNavigator.Screen.
            case 4:
                StateFlowsHolder stateFlowsHolder = (StateFlowsHolder) this.first;
                Function1 function12 = (Function1) this.second;
                int intValue4 = ((Integer) value2).intValue();
                return TapToAddLayoutKt.d(stateFlowsHolder, function12, this.changed, (Composer) value, intValue4);
            case 5:
                TapToAddNavigator.Screen screen = (TapToAddNavigator.Screen) this.first;
                Function1 function13 = (Function1) this.second;
                int intValue5 = ((Integer) value2).intValue();
                return TapToAddLayoutKt.i(screen, function13, this.changed, (Composer) value, intValue5);
            // Variants 6 to 11 each pair a TapToAddNavigator.Screen type with a ContentScope: the
            // base type, then CardAdded, Collecting, Confirmation, Delay and Error. Each calls the
            // static helper on that same type. Variant 6 accepts any Screen instance, while 7 to
            // 11 need that exact subtype in first.
            case 6:
                TapToAddNavigator.Screen screen2 = (TapToAddNavigator.Screen) this.first;
                ContentScope contentScope = (ContentScope) this.second;
                int intValue6 = ((Integer) value2).intValue();
                return TapToAddNavigator.Screen.b(screen2, contentScope, this.changed, (Composer) value, intValue6);
            case 7:
                TapToAddNavigator.Screen.CardAdded cardAdded = (TapToAddNavigator.Screen.CardAdded) this.first;
                ContentScope contentScope2 = (ContentScope) this.second;
                int intValue7 = ((Integer) value2).intValue();
                return TapToAddNavigator.Screen.CardAdded.p(cardAdded, contentScope2, this.changed, (Composer) value, intValue7);
            case 8:
                TapToAddNavigator.Screen.Collecting collecting = (TapToAddNavigator.Screen.Collecting) this.first;
                ContentScope contentScope3 = (ContentScope) this.second;
                int intValue8 = ((Integer) value2).intValue();
                return TapToAddNavigator.Screen.Collecting.i(collecting, contentScope3, this.changed, (Composer) value, intValue8);
            case 9:
                TapToAddNavigator.Screen.Confirmation confirmation = (TapToAddNavigator.Screen.Confirmation) this.first;
                ContentScope contentScope4 = (ContentScope) this.second;
                int intValue9 = ((Integer) value2).intValue();
                return TapToAddNavigator.Screen.Confirmation.r(confirmation, contentScope4, this.changed, (Composer) value, intValue9);
            case 10:
                TapToAddNavigator.Screen.Delay delay = (TapToAddNavigator.Screen.Delay) this.first;
                ContentScope contentScope5 = (ContentScope) this.second;
                int intValue10 = ((Integer) value2).intValue();
                return TapToAddNavigator.Screen.Delay.i(delay, contentScope5, this.changed, (Composer) value, intValue10);
            case 11:
                TapToAddNavigator.Screen.Error error = (TapToAddNavigator.Screen.Error) this.first;
                ContentScope contentScope6 = (ContentScope) this.second;
                int intValue11 = ((Integer) value2).intValue();
                return TapToAddNavigator.Screen.Error.i(error, contentScope6, this.changed, (Composer) value, intValue11);
            // Variant 12 captures a TapToAddImageRepository together with a Function2 lambda.
            case 12:
                TapToAddImageRepository tapToAddImageRepository = (TapToAddImageRepository) this.first;
                Function2 function22 = (Function2) this.second;
                int intValue12 = ((Integer) value2).intValue();
                return TapToAddThemeKt.a(tapToAddImageRepository, function22, this.changed, (Composer) value, intValue12);
            // Variant 13 takes a String first and PaymentElementCallbacks second. Swapping them at
            // construction only throws when invoke runs.
            case 13:
                String str2 = (String) this.first;
                PaymentElementCallbacks paymentElementCallbacks = (PaymentElementCallbacks) this.second;
                int intValue13 = ((Integer) value2).intValue();
                return PaymentElementComposeKt.a(str2, paymentElementCallbacks, this.changed, (Composer) value, intValue13);
            // Variants 14 to 21 target Link composables. LinkBrand is the first argument for
            // variant 15 but the second for 17 and 21, so the argument order must match the
            // variant.
            case 14:
                LinkActivityViewModel linkActivityViewModel = (LinkActivityViewModel) this.first;
                StripeBottomSheetState stripeBottomSheetState = (StripeBottomSheetState) this.second;
                int intValue14 = ((Integer) value2).intValue();
                return LinkScreenContentKt.c(linkActivityViewModel, stripeBottomSheetState, this.changed, (Composer) value, intValue14);
            case 15:
                LinkBrand linkBrand = (LinkBrand) this.first;
                Function0 function0 = (Function0) this.second;
                int intValue15 = ((Integer) value2).intValue();
                return LinkAppBarMenuKt.b(linkBrand, function0, this.changed, (Composer) value, intValue15);
            case 16:
                Anchors anchors = (Anchors) this.first;
                Function2 function23 = (Function2) this.second;
                int intValue16 = ((Integer) value2).intValue();
                return LinkNavHostKt.h(anchors, function23, this.changed, (Composer) value, intValue16);
            case 17:
                ContentScope contentScope7 = (ContentScope) this.first;
                LinkBrand linkBrand2 = (LinkBrand) this.second;
                int intValue17 = ((Integer) value2).intValue();
                return SignUpScreenKt.i(contentScope7, linkBrand2, this.changed, (Composer) value, intValue17);
            // Variants 17 and 18 both call into SignUpScreenKt, but with different argument pairs,
            // so the variant alone decides which pair is expected.
            case 18:
                String str3 = (String) this.first;
                Function1 function14 = (Function1) this.second;
                int intValue18 = ((Integer) value2).intValue();
                return SignUpScreenKt.m(str3, function14, this.changed, (Composer) value, intValue18);
            // Variant 19 pairs a VerificationViewState with an OTPElement.
            case 19:
                VerificationViewState verificationViewState = (VerificationViewState) this.first;
                OTPElement otpElement = (OTPElement) this.second;
                int intValue19 = ((Integer) value2).intValue();
                return LinkInline2FASectionKt.c(verificationViewState, otpElement, this.changed, (Composer) value, intValue19);
            // Variants 20 and 21 both go to WalletScreenKt, with either a ResolvableString and a
            // Function0 or a String and a LinkBrand.
            case 20:
                ResolvableString resolvableString = (ResolvableString) this.first;
                Function0 function02 = (Function0) this.second;
                int intValue20 = ((Integer) value2).intValue();
                return WalletScreenKt.e(resolvableString, function02, this.changed, (Composer) value, intValue20);
            case 21:
                String str4 = (String) this.first;
                LinkBrand linkBrand3 = (LinkBrand) this.second;
                int intValue21 = ((Integer) value2).intValue();
                return WalletScreenKt.N(str4, linkBrand3, this.changed, (Composer) value, intValue21);
            // Variants 22 and 23 pair each AutocompleteAppearanceContext subtype with a Function2
            // and call that subtype's own static helper.
            case 22:
                AutocompleteAppearanceContext.Link link = (AutocompleteAppearanceContext.Link) this.first;
                Function2 function24 = (Function2) this.second;
                int intValue22 = ((Integer) value2).intValue();
                return AutocompleteAppearanceContext.Link.e(link, function24, this.changed, (Composer) value, intValue22);
            case 23:
                AutocompleteAppearanceContext.PaymentElement paymentElement = (AutocompleteAppearanceContext.PaymentElement) this.first;
                Function2 function25 = (Function2) this.second;
                int intValue23 = ((Integer) value2).intValue();
                return AutocompleteAppearanceContext.PaymentElement.d(paymentElement, function25, this.changed, (Composer) value, intValue23);
            // Variant 24 passes the DefaultFlowController instance and a
            // WalletButtonsViewClickHandler into the controller class's static helper.
            case 24:
                DefaultFlowController defaultFlowController = (DefaultFlowController) this.first;
                WalletButtonsViewClickHandler walletButtonsViewClickHandler = (WalletButtonsViewClickHandler) this.second;
                int intValue24 = ((Integer) value2).intValue();
                return DefaultFlowController.i(defaultFlowController, walletButtonsViewClickHandler, this.changed, (Composer) value, intValue24);
            // Variants 25 to 28 and the default each pair a PaymentSheetScreen subtype with a
            // Modifier2 and call the subtype's static helper.
            case 25:
                PaymentSheetScreen.AddAnotherPaymentMethod addAnotherPaymentMethod = (PaymentSheetScreen.AddAnotherPaymentMethod) this.first;
                Modifier2 modifier2 = (Modifier2) this.second;
                int intValue25 = ((Integer) value2).intValue();
                return PaymentSheetScreen.AddAnotherPaymentMethod.i(addAnotherPaymentMethod, modifier2, this.changed, (Composer) value, intValue25);
            case 26:
                PaymentSheetScreen.AddFirstPaymentMethod addFirstPaymentMethod = (PaymentSheetScreen.AddFirstPaymentMethod) this.first;
                Modifier2 modifier22 = (Modifier2) this.second;
                int intValue26 = ((Integer) value2).intValue();
                return PaymentSheetScreen.AddFirstPaymentMethod.b(addFirstPaymentMethod, modifier22, this.changed, (Composer) value, intValue26);
            case 27:
                PaymentSheetScreen.CvcRecollection cvcRecollection = (PaymentSheetScreen.CvcRecollection) this.first;
                Modifier2 modifier23 = (Modifier2) this.second;
                int intValue27 = ((Integer) value2).intValue();
                return PaymentSheetScreen.CvcRecollection.a(cvcRecollection, modifier23, this.changed, (Composer) value, intValue27);
            case 28:
                PaymentSheetScreen.Loading loading = (PaymentSheetScreen.Loading) this.first;
                Modifier2 modifier24 = (Modifier2) this.second;
                int intValue28 = ((Integer) value2).intValue();
                return PaymentSheetScreen.Loading.a(loading, modifier24, this.changed, (Composer) value, intValue28);
            // Reached for variant 29 and for every unlisted value. An invalid variant therefore
            // throws ClassCastException here unless first is a ManageSavedPaymentMethods.
            default:
                PaymentSheetScreen.ManageSavedPaymentMethods manageSavedPaymentMethods = (PaymentSheetScreen.ManageSavedPaymentMethods) this.first;
                Modifier2 modifier25 = (Modifier2) this.second;
                int intValue29 = ((Integer) value2).intValue();
                return PaymentSheetScreen.ManageSavedPaymentMethods.i(manageSavedPaymentMethods, modifier25, this.changed, (Composer) value, intValue29);
        }
    }
}
