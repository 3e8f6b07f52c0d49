/*
 * Invokes one of fifteen composables from a single Function2, each taking up to four captured
 * values plus the Composer and Integer that invoke receives. Three constructors fill the slots
 * first, second, third and fourth in different orders. Each branch reads the slots back in the
 * order its target expects, so a constructor and a variant must be paired for the casts to hold.
 * Variants 0 to 10 forward the invoke Integer and the captured changed value. Variants 11 and
 * above build flags from changed through ComposeStates.changedFlags and return Unit.
 */
package com.stripe.android.common.nfcscan.ui;

import androidx.lifecycle.g0_2;

import com.stripe.android.common.nfcscan.tapzone.TapZone;
import com.stripe.android.common.taptoadd.ui.TapToAddCardAddedInteractor;
import com.stripe.android.common.taptoadd.ui.TapToAddCardAddedScreenKt;
import com.stripe.android.common.taptoadd.ui.TapToAddConfirmationInteractor;
import com.stripe.android.common.taptoadd.ui.TapToAddConfirmationScreenKt;
import com.stripe.android.link.LinkAppearance;
import com.stripe.android.link.model.LinkAccount;
import com.stripe.android.link.onramp.ui.UserAttestationScreenKt;
import com.stripe.android.link.ui.LinkContentKt;
import com.stripe.android.link.ui.oauth.OAuthConsentScreenKt;
import com.stripe.android.link.ui.paymentmenthod.PaymentMethodScreenKt;
import com.stripe.android.link.ui.paymentmenthod.PaymentMethodState;
import com.stripe.android.link.ui.updatecard.UpdateCardScreenKt;
import com.stripe.android.link.ui.updatecard.UpdateCardScreenState;
import com.stripe.android.link.ui.wallet.WalletScreenKt;
import com.stripe.android.link.ui.wallet.WalletUiState;
import com.stripe.android.link.ui.wallet.WalletViewModel;
import com.stripe.android.paymentsheet.DisplayableSavedPaymentMethod;
import com.stripe.android.paymentsheet.ui.EditCardDetailsInteractor;
import com.stripe.android.paymentsheet.ui.RemovePaymentMethodDialogUIKt;
import com.stripe.android.uicore.image.StripeImageLoader;

import app.shelf.ShelfScreens;

import g1.ComposeStates;
import androidx.compose.runtime.Composer;

import app.dispatch4.LayoutScope;
import app.dispatch4.PendingLinkHolder;

import app.content.ContentSource;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

// Shared lambda class: variant selects which screen composable is invoked with the four captured values.
public final class ScreenComposableDispatch implements Function2 {
    /**
     * Checked only in invoke. Values 0 to 13 each have a branch, and anything else, negatives
     * included, reaches the default branch.
     */
    public final int variant;
    /**
     * The leading value in every branch: the first argument of the call, or in variant 13 the
     * object whose render is called. Its type varies, for example LayoutScope for variant 0 and
     * WalletViewModel for variant 9.
     */
    public final Object first;
    public final Object second;
    public final Object fourth;
    public final Object third;
    /**
     * Change flags captured at creation. Variants 0 to 10 pass them as they are; the later
     * variants OR in 1 and pass the result through ComposeStates.changedFlags.
     */
    public final int changed;

    /**
     * General form: each object goes to the slot of the same position, first to fourth, and the
     * variant is the last argument, after changed.
     */
    public ScreenComposableDispatch(Object obj, Object obj2, Object obj3, Object obj4, int i, int i2) {
        this.variant = i2;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
        this.changed = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p0, Object p1) {
        int intValue;
        switch (this.variant) {
            // Reads the slots in positional order, which matches the general constructor.
            case 0:
                LayoutScope layoutScope = (LayoutScope) this.first;
                TapZone tapZone = (TapZone) this.second;
                DeviceRotation deviceRotation = (DeviceRotation) this.third;
                Function0 function0 = (Function0) this.fourth;
                intValue = ((Integer) p1).intValue();
                return NfcScanningScreenKt.g(layoutScope, tapZone, deviceRotation, function0, this.changed, (Composer) p0, intValue);
            // Passes fourth before third. new ScreenComposableDispatch(holder, state, a, b, 0, 1)
            // stores a in fourth and b in third, then calls TapToAddCardAddedScreenKt.c(holder,
            // state, a, b, 0, composer, flags), keeping the caller's argument order.
            case 1:
                PendingLinkHolder pendingLinkHolder = (PendingLinkHolder) this.first;
                TapToAddCardAddedInteractor.State state = (TapToAddCardAddedInteractor.State) this.second;
                Function0 function02 = (Function0) this.fourth;
                Function0 function03 = (Function0) this.third;
                intValue = ((Integer) p1).intValue();
                return TapToAddCardAddedScreenKt.c(pendingLinkHolder, state, function02, function03, this.changed, (Composer) p0, intValue);
            // Same slot order as variant 1, for the confirmation screen.
            case 2:
                PendingLinkHolder pendingLinkHolder2 = (PendingLinkHolder) this.first;
                TapToAddConfirmationInteractor.State state2 = (TapToAddConfirmationInteractor.State) this.second;
                Function0 function04 = (Function0) this.fourth;
                Function0 function05 = (Function0) this.third;
                intValue = ((Integer) p1).intValue();
                return TapToAddConfirmationScreenKt.b(pendingLinkHolder2, state2, function04, function05, this.changed, (Composer) p0, intValue);
            // Same fourth-then-third order, with a String in second.
            case 3:
                LinkAppearance.State state3 = (LinkAppearance.State) this.first;
                String str = (String) this.second;
                Function0 function06 = (Function0) this.fourth;
                Function0 function07 = (Function0) this.third;
                intValue = ((Integer) p1).intValue();
                return UserAttestationScreenKt.c(state3, str, function06, function07, this.changed, (Composer) p0, intValue);
            // Reads fourth, then second, then third. The ContentSource constructor fills these
            // slots from its second, third and fourth arguments in that order.
            case 4:
                LinkAccount linkAccount = (LinkAccount) this.first;
                Function0 function08 = (Function0) this.fourth;
                Function0 function09 = (Function0) this.second;
                Function1 function1 = (Function1) this.third;
                intValue = ((Integer) p1).intValue();
                return LinkContentKt.b(linkAccount, function08, function09, function1, this.changed, (Composer) p0, intValue);
            // All four slots are read in positional order; second, third and fourth must hold
            // Strings.
            case 5:
                StripeImageLoader stripeImageLoader = (StripeImageLoader) this.first;
                String str2 = (String) this.second;
                String str3 = (String) this.third;
                String str4 = (String) this.fourth;
                intValue = ((Integer) p1).intValue();
                return OAuthConsentScreenKt.v(stripeImageLoader, str2, str3, str4, this.changed, (Composer) p0, intValue);
            // second holds a Function1 and is passed before the fourth-then-third pair of
            // functions.
            case 6:
                PaymentMethodState paymentMethodState = (PaymentMethodState) this.first;
                Function1 function12 = (Function1) this.second;
                Function0 function010 = (Function0) this.fourth;
                Function0 function011 = (Function0) this.third;
                intValue = ((Integer) p1).intValue();
                return PaymentMethodScreenKt.a(paymentMethodState, function12, function010, function011, this.changed, (Composer) p0, intValue);
            // Same fourth-then-third order as variant 1.
            case 7:
                EditCardDetailsInteractor editCardDetailsInteractor = (EditCardDetailsInteractor) this.first;
                UpdateCardScreenState updateCardScreenState = (UpdateCardScreenState) this.second;
                Function0 function012 = (Function0) this.fourth;
                Function0 function013 = (Function0) this.third;
                intValue = ((Integer) p1).intValue();
                return UpdateCardScreenKt.d(editCardDetailsInteractor, updateCardScreenState, function012, function013, this.changed, (Composer) p0, intValue);
            // Uses the fourth, second, third order of variant 4, here with all three slots holding
            // Function0 values.
            case 8:
                WalletUiState walletUiState = (WalletUiState) this.first;
                Function0 function014 = (Function0) this.fourth;
                Function0 function015 = (Function0) this.second;
                Function0 function016 = (Function0) this.third;
                intValue = ((Integer) p1).intValue();
                return WalletScreenKt.p(walletUiState, function014, function015, function016, this.changed, (Composer) p0, intValue);
            // Positional order again; second and third hold Function1 values and fourth holds a
            // Function0.
            case 9:
                WalletViewModel walletViewModel = (WalletViewModel) this.first;
                Function1 function13 = (Function1) this.second;
                Function1 function14 = (Function1) this.third;
                Function0 function017 = (Function0) this.fourth;
                intValue = ((Integer) p1).intValue();
                return WalletScreenKt.k(walletViewModel, function13, function14, function017, this.changed, (Composer) p0, intValue);
            // Same order as variant 3: a String in second, then fourth before third.
            case 10:
                DisplayableSavedPaymentMethod displayableSavedPaymentMethod = (DisplayableSavedPaymentMethod) this.first;
                String str5 = (String) this.second;
                Function0 function018 = (Function0) this.fourth;
                Function0 function019 = (Function0) this.third;
                intValue = ((Integer) p1).intValue();
                return RemovePaymentMethodDialogUIKt.a(displayableSavedPaymentMethod, str5, function018, function019, this.changed, (Composer) p0, intValue);
            // From here on the invoke Integer is cast but not forwarded. changed gets its lowest
            // bit set, so 8 becomes 9, before ComposeStates.changedFlags.
            case 11:
                Boolean bool = (Boolean) this.first;
                g0_2 owner = (g0_2) this.third;
                Function1 function15 = (Function1) this.fourth;
                ((Integer) p1).intValue();
                // second is passed without a cast, between the Boolean in first and the owner in
                // third, so this call reads the slots in positional order.
                a10.AppUtils.ObserveLifecycleWhen(bool, this.second, owner, function15, (Composer) p0, ComposeStates.changedFlags(this.changed | 1));
                return Unit.INSTANCE;
            // Positional order: the popup receives first to fourth, followed by the adjusted
            // flags.
            case 12:
                a2.PositionResult positionResult = (a2.PositionResult) this.first;
                List list = (List) this.second;
                Function1 function16 = (Function1) this.third;
                Function0 function020 = (Function0) this.fourth;
                ((Integer) p1).intValue();
                ShelfScreens.PopupMenu(positionResult, list, function16, function020, (Composer) p0, ComposeStates.changedFlags(this.changed | 1));
                return Unit.INSTANCE;
            // first is the receiver rather than an argument, and second to fourth are passed to
            // render without casts.
            case 13:
                o1.ComposableEvent composableEvent = (o1.ComposableEvent) this.first;
                ((Integer) p1).intValue();
                // the forced bit is set after the flags are updated
                composableEvent.render(this.second, this.third, this.fourth, (Composer) p0, ComposeStates.changedFlags(this.changed) | 1);
                return Unit.INSTANCE;
            // Every variant outside 0 to 13 lands here. first must be a Function3, second a
            // Modifier2, and third and fourth Function1 values, all read in positional order.
            default:
                Function3 function3 = (Function3) this.first;
                app.modifier.Modifier2 modifier2 = (app.modifier.Modifier2) this.second;
                Function1 function17 = (Function1) this.third;
                Function1 function18 = (Function1) this.fourth;
                ((Integer) p1).intValue();
                v3.ViewInteropKt.HostedView(function3, modifier2, function17, function18, (Composer) p0, ComposeStates.changedFlags(this.changed | 1));
                return Unit.INSTANCE;
        }
    }

    /**
     * Fills the last two slots crosswise: the first Function0 goes to fourth and the second to
     * third. Variants 1, 2, 3, 6, 7 and 10 read them back in the caller's argument order.
     */
    public ScreenComposableDispatch(Object obj, Object obj2, Function0 function0, Function0 function02, int i, int i2) {
        this.variant = i2;
        this.first = obj;
        this.second = obj2;
        this.fourth = function0;
        this.third = function02;
        this.changed = i;
    }

    /**
     * Puts the first Function0 in fourth, the second in second and the ContentSource in third.
     * Variants 4 and 8, which read fourth, second, third, therefore pass them in argument order.
     */
    public ScreenComposableDispatch(Object obj, Function0 function0, Function0 function02, ContentSource contentSource, int i, int i2) {
        this.variant = i2;
        this.first = obj;
        this.fourth = function0;
        this.second = function02;
        this.third = contentSource;
        this.changed = i;
    }
}
