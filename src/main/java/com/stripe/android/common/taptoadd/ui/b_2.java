/*
 * Wraps one deferred no-argument call as a Kotlin Function0. The constructor stores a variant
 * index and a single target object. invoke() casts the target to the parameter type of the static
 * method that index selects and returns that method's result unchanged. Both fields are final and
 * invoke() keeps no other state, so an instance always forwards to the same method with the same
 * target and can be invoked any number of times. Nothing checks that the index and target match
 * when the object is built; a mismatch only shows up when invoke() runs.
 */
package com.stripe.android.common.taptoadd.ui;

import androidx.fragment.app.k0_2;

import com.stripe.android.core.networking.RealAnalyticsRequestV2Storage;
import com.stripe.android.core.storage.SharedPreferencesStorage;
import com.stripe.android.googlepaylauncher.DefaultGooglePayRepository;
import com.stripe.android.link.LinkActivityViewModel;
import com.stripe.android.link.LinkController;
import com.stripe.android.link.LinkScreen;
import com.stripe.android.link.LinkScreenContentKt;
import com.stripe.android.paymentelement.EmbeddedPaymentElement;
import com.stripe.android.paymentelement.embedded.EmbeddedFormHelperFactory;
import com.stripe.android.paymentelement.embedded.content.DefaultEmbeddedConfigurationHandler;
import com.stripe.android.paymentelement.embedded.content.EmbeddedConfirmationStateHolder;
import com.stripe.android.paymentelement.embedded.content.EmbeddedPaymentElementViewModelModule;
import com.stripe.android.paymentelement.embedded.form.EmbeddedFormInteractorFactory;
import com.stripe.android.payments.bankaccount.di.CollectBankAccountModule;
import com.stripe.android.payments.bankaccount.navigation.CollectBankAccountContract;
import com.stripe.android.payments.core.authentication.threeds2.Stripe3ds2TransactionContract;
import com.stripe.android.payments.core.authentication.threeds2.Stripe3ds2TransactionViewModelFactory;
import com.stripe.android.payments.paymentlauncher.PaymentLauncherContract;
import com.stripe.android.paymentsheet.DefaultPrefsRepository;
import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.SavedPaymentMethodMutator;
import com.stripe.android.paymentsheet.flowcontroller.FlowControllerFactory;
import com.stripe.android.paymentsheet.navigation.NavigationHandler;
import com.stripe.android.paymentsheet.navigation.PaymentSheetScreen;
import com.stripe.android.paymentsheet.verticalmode.DefaultPaymentMethodVerticalLayoutInteractor;
import com.stripe.android.paymentsheet.verticalmode.DisplayablePaymentMethod;
import com.stripe.android.paymentsheet.verticalmode.ManageScreenInteractor;
import com.stripe.android.paymentsheet.verticalmode.NewPaymentMethodRowButtonKt;
import com.stripe.android.uicore.elements.bottomsheet.StripeBottomSheetKeyboardHandler;
import com.stripe.android.uicore.image.DrawablePainter;
import com.stripe.android.uicore.navigation.KeyboardController;
import com.stripe.android.uicore.navigation.KeyboardControllerKt;
import com.stripe.android.uicore.utils.StateFlowsComposeKt;

import kotlin.jvm.functions.Function0;

import coroutines.CoroutineScopeType;

import v2.KeyboardHolder;

import flows.StateFlowsHolder;

public final class b_2 implements Function0 {
    // Selects which call invoke() forwards to.
    public final int a;
    /**
     * The single argument handed to the selected method. Its runtime type must match the cast in
     * the case that a selects, or invoke() throws ClassCastException. A null target passes every
     * cast unchanged.
     */
    public final Object b;

    /**
     * Neither argument is checked here, so building with an out-of-range variant or the wrong
     * target type succeeds. For example, new b_2(5, screen) makes a later invoke() return
     * LinkScreen.a(screen).
     */
    public b_2(int variant, Object target) {
        this.a = variant;
        this.b = target;
    }

    @Override
    public final Object invoke() {
        // Each case casts b once and returns the static method's result as the Function0 result;
        // no case reads or changes any field other than a and b.
        switch (this.a) {
            case 0:
                return DefaultTapToAddConfirmationInteractor.Factory.a((DefaultTapToAddConfirmationInteractor.Factory) this.b);
            case 1:
                return RealAnalyticsRequestV2Storage.a((RealAnalyticsRequestV2Storage) this.b);
            case 2:
                return SharedPreferencesStorage.a((SharedPreferencesStorage) this.b);
            case 3:
                return DefaultGooglePayRepository.a((DefaultGooglePayRepository) this.b);
            case 4:
                return LinkController.PaymentMethodPreview.a((LinkController.PaymentMethodPreview) this.b);
            case 5:
                return LinkScreen.a((LinkScreen) this.b);
            case 6:
                // Here, and in cases 9, 10, 12, 13, 18, 22, 24, 28 and the default, the target's
                // type differs from the class that declares the called method. The declaring class
                // therefore does not tell you what b must hold; read the cast instead.
                return LinkScreenContentKt.b((LinkActivityViewModel) this.b);
            case 7:
                return EmbeddedPaymentElement.PaymentOptionDisplayData.a((EmbeddedPaymentElement.PaymentOptionDisplayData) this.b);
            case 8:
                return EmbeddedFormHelperFactory.a((EmbeddedFormHelperFactory) this.b);
            case 9:
                return DefaultEmbeddedConfigurationHandler.a((CoroutineScopeType) this.b);
            case 10:
                return EmbeddedPaymentElementViewModelModule.Companion.b((EmbeddedConfirmationStateHolder) this.b);
            case 11:
                return EmbeddedFormInteractorFactory.a((EmbeddedFormInteractorFactory) this.b);
            case 12:
                return CollectBankAccountModule.a((CollectBankAccountContract.Args) this.b);
            case 13:
                return Stripe3ds2TransactionViewModelFactory.a((Stripe3ds2TransactionContract.Args) this.b);
            case 14:
                return PaymentLauncherContract.Args.HashedPaymentIntentNextActionArgs.b((PaymentLauncherContract.Args.HashedPaymentIntentNextActionArgs) this.b);
            case 15:
                return DefaultPrefsRepository.a((DefaultPrefsRepository) this.b);
            case 16:
                return PaymentSheet.BillingDetailsCollectionConfiguration.b((PaymentSheet.BillingDetailsCollectionConfiguration) this.b);
            case 17:
                return SavedPaymentMethodMutator.c((SavedPaymentMethodMutator) this.b);
            case 18:
                return FlowControllerFactory.b((k0_2) this.b);
            case 19:
                return NavigationHandler.d((NavigationHandler) this.b);
            case 20:
                return PaymentSheetScreen.SelectSavedPaymentMethods.b((PaymentSheetScreen.SelectSavedPaymentMethods) this.b);
            case 21:
                return DefaultPaymentMethodVerticalLayoutInteractor.a((DefaultPaymentMethodVerticalLayoutInteractor) this.b);
            case 22:
                // Cases 22 and 23 call methods declared on the same type but expect different
                // targets. Case 22 casts b to ManageScreenInteractor and case 23 to
                // ManageScreenInteractor.State, so using the other index for a given target fails
                // at the cast.
                return ManageScreenInteractor.State.a((ManageScreenInteractor) this.b);
            case 23:
                return ManageScreenInteractor.State.b((ManageScreenInteractor.State) this.b);
            case 24:
                return NewPaymentMethodRowButtonKt.a((DisplayablePaymentMethod) this.b);
            case 25:
                return StripeBottomSheetKeyboardHandler.a((StripeBottomSheetKeyboardHandler) this.b);
            case 26:
                return DrawablePainter.a((DrawablePainter) this.b);
            case 27:
                return KeyboardController.a((KeyboardController) this.b);
            case 28:
                return KeyboardControllerKt.b((KeyboardHolder) this.b);
            // Every index other than 0 through 28, including negative values, lands here. A
            // mistyped variant does not fail on its own; it fails only if b is not a
            // StateFlowsHolder.
            default:
                return StateFlowsComposeKt.a((StateFlowsHolder) this.b);
        }
    }
}
