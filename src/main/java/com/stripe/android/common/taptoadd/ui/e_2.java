/*
 * Defers one of seventeen composable calls as a Kotlin Function2 over a Composer and a boxed int.
 * Each constructor stores up to three object arguments in the slots e, f and b, plus two ints c
 * and d, and either fixes the variant or takes it as a parameter. invoke() casts those slots to
 * the parameters of the function the variant selects, then forwards c, d, the Composer and the
 * unboxed int. Different constructors put the same kind of argument in different slots, so the
 * variant and the constructor used must agree, and nothing checks this before invoke() runs.
 */
package com.stripe.android.common.taptoadd.ui;

import render.PaymentMethodIcon;

import com.stripe.android.core.strings.ResolvableString;
import com.stripe.android.link.ui.LinkAppBarKt;
import com.stripe.android.link.ui.LinkAppBarState;
import com.stripe.android.link.ui.wallet.IconKt;
import com.stripe.android.link.ui.wallet.LinkHintStyle;
import com.stripe.android.link.ui.wallet.PaymentDetailsKt;
import com.stripe.android.link.ui.wallet.WalletScreenKt;
import com.stripe.android.model.CardBrand;
import com.stripe.android.model.ConsumerPaymentDetails;
import com.stripe.android.paymentelement.embedded.form.FormActivityUIKt;
import com.stripe.android.paymentelement.embedded.sheet.SheetActivityStateHolder;
import com.stripe.android.paymentsheet.addresselement.AddressElementNavigator;
import com.stripe.android.paymentsheet.addresselement.AddressUtilsKt;
import com.stripe.android.paymentsheet.addresselement.AutocompleteScreenKt;
import com.stripe.android.paymentsheet.addresselement.AutocompleteViewModel;
import com.stripe.android.paymentsheet.analytics.EventReporter;
import com.stripe.android.paymentsheet.paymentdatacollection.bacs.BacsMandateConfirmationFormKt;
import com.stripe.android.paymentsheet.paymentdatacollection.bacs.BacsMandateConfirmationViewState;
import com.stripe.android.paymentsheet.paymentdatacollection.polling.PollingScreenKt;
import com.stripe.android.paymentsheet.paymentdatacollection.polling.PollingUiState;
import com.stripe.android.paymentsheet.ui.CardArtImageKt;
import com.stripe.android.paymentsheet.ui.PaymentMethodIconKt;
import com.stripe.android.paymentsheet.ui.SavedPaymentMethodTabKt;
import com.stripe.android.paymentsheet.utils.EventReporterProviderUtilKt;
import com.stripe.android.uicore.elements.CenteredTextLayoutKt;

import composition.ComposeStates;
import androidx.compose.runtime.Composer;

import app.dispatch4.ModifierHolder;

import items.Composable;
import items.ComposableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import app.modifier.AddressState;
import app.modifier.ContentHolder;
import androidx.compose.ui.Modifier;

import lambdas.ComposableEvent;

import media.ContentSource;

public final class e_2 implements Function2 {
    // Selects which call invoke() forwards to.
    public final int a;
    /**
     * c is the first of the two ints passed just before the Composer in most numbered cases. Case
     * 12 instead passes c ahead of the object arguments, and the default case uses c as the second
     * argument to Composable.item.
     */
    public final int c;
    public final Object e;
    public final Object f;
    public final Object b;
    /**
     * d is forwarded unchanged in cases 0 to 15. In the default case it is only used to derive the
     * changed-flags value.
     */
    public final int d;

    /**
     * Fixes variant 12. The icon goes to e, the content holder to f and the modifier to b, which
     * are the slots case 12 reads.
     */
    public e_2(int flags, PaymentMethodIcon paymentMethodIcon, ContentHolder contentHolder, Modifier modifier, int extraFlags) {
        this.a = 12;
        this.c = flags;
        this.e = paymentMethodIcon;
        this.f = contentHolder;
        this.b = modifier;
        this.d = extraFlags;
    }

    /**
     * Fixes variant 16, which no numbered case handles, so invoke() takes the default branch.
     * There, e is passed through uncast as the first argument, f is read as a ComposableState and
     * b as a ComposableEvent.
     */
    public e_2(Object key, int flags, ComposableState composableState, ComposableEvent composableEvent, int extraFlags) {
        this.a = 16;
        this.e = key;
        this.c = flags;
        this.f = composableState;
        this.b = composableEvent;
        this.d = extraFlags;
    }

    /**
     * Stores first in e, second in f and third in b. Cases 0, 5, 6, 8, 9, 10, 14 and 15 read their
     * arguments in this order. For example, case 0 expects a CardBrand, a String and a Modifier,
     * in that order.
     */
    public e_2(Object first, Object second, Object third, int flags, int extraFlags, int variant) {
        this.a = variant;
        this.e = first;
        this.f = second;
        this.b = third;
        this.c = flags;
        this.d = extraFlags;
    }

    /**
     * Puts the Modifier in b and the second object in f, which is the layout cases 1, 3 and 4
     * read. For example, case 1 expects a LinkAppBarState, a Modifier and a Function0, in that
     * order.
     */
    public e_2(Object first, Modifier modifier, Object second, int flags, int extraFlags, int variant) {
        this.a = variant;
        this.e = first;
        this.b = modifier;
        this.f = second;
        this.c = flags;
        this.d = extraFlags;
    }

    /**
     * Fixes variant 13, with the String in f, the Function0 in e and the modifier in b, matching
     * the casts in case 13.
     */
    public e_2(String str, Function0 function0, Modifier modifier, int flags, int extraFlags) {
        this.a = 13;
        this.f = str;
        this.e = function0;
        this.b = modifier;
        this.c = flags;
        this.d = extraFlags;
    }

    /**
     * Stores the String in f, the Modifier in b and the third argument in e, the slots cases 2 and
     * 11 read. Case 2 casts e to Function3 and case 11 casts it to Function2.
     */
    public e_2(String str, Modifier modifier, ContentSource contentSource, int flags, int extraFlags, int variant) {
        this.a = variant;
        this.f = str;
        this.b = modifier;
        this.e = contentSource;
        this.c = flags;
        this.d = extraFlags;
    }

    /**
     * Fixes variant 7, with slots matching case 7, which passes the modifier first to
     * AddressUtilsKt.a.
     */
    public e_2(Modifier modifier, AddressState addressState, Function3 function3, int flags, int extraFlags) {
        this.a = 7;
        this.b = modifier;
        this.e = addressState;
        this.f = function3;
        this.c = flags;
        this.d = extraFlags;
    }

    @Override
    public final Object invoke(Object composer, Object mask) {
        // Any variant outside 0 to 15 reaches the default branch, not only 16. That branch then
        // requires f to be a ComposableState and b to be a ComposableEvent.
        switch (this.a) {
            case 0:
                CardBrand cardBrand = (CardBrand) this.e;
                String str = (String) this.f;
                Modifier modifier2 = (Modifier) this.b;
                Composer composer2 = (Composer) composer;
                int intValue = ((Integer) mask).intValue();
                return TapToAddCardKt.d(cardBrand, str, modifier2, this.c, this.d, composer2, intValue);
            case 1:
                LinkAppBarState linkAppBarState = (LinkAppBarState) this.e;
                Modifier modifier22 = (Modifier) this.b;
                Function0 function0 = (Function0) this.f;
                Composer composer3 = (Composer) composer;
                int intValue2 = ((Integer) mask).intValue();
                return LinkAppBarKt.b(linkAppBarState, modifier22, function0, this.c, this.d, composer3, intValue2);
            case 2:
                String str2 = (String) this.f;
                Modifier modifier23 = (Modifier) this.b;
                Function3 function3 = (Function3) this.e;
                Composer composer4 = (Composer) composer;
                int intValue3 = ((Integer) mask).intValue();
                return IconKt.b(str2, modifier23, function3, this.c, this.d, composer4, intValue3);
            case 3:
                ModifierHolder modifierHolder = (ModifierHolder) this.e;
                Modifier modifier24 = (Modifier) this.b;
                ConsumerPaymentDetails.BankAccount bankAccount = (ConsumerPaymentDetails.BankAccount) this.f;
                Composer composer5 = (Composer) composer;
                int intValue4 = ((Integer) mask).intValue();
                return PaymentDetailsKt.p(modifierHolder, modifier24, bankAccount, this.c, this.d, composer5, intValue4);
            case 4:
                ModifierHolder modifierHolder2 = (ModifierHolder) this.e;
                Modifier modifier25 = (Modifier) this.b;
                ConsumerPaymentDetails.PaymentDetails paymentDetails = (ConsumerPaymentDetails.PaymentDetails) this.f;
                Composer composer6 = (Composer) composer;
                int intValue5 = ((Integer) mask).intValue();
                return PaymentDetailsKt.r(modifierHolder2, modifier25, paymentDetails, this.c, this.d, composer6, intValue5);
            case 5:
                ResolvableString resolvableString = (ResolvableString) this.e;
                LinkHintStyle linkHintStyle = (LinkHintStyle) this.f;
                Modifier modifier26 = (Modifier) this.b;
                Composer composer7 = (Composer) composer;
                int intValue6 = ((Integer) mask).intValue();
                return WalletScreenKt.A(resolvableString, linkHintStyle, modifier26, this.c, this.d, composer7, intValue6);
            case 6:
                SheetActivityStateHolder.State state = (SheetActivityStateHolder.State) this.e;
                Function0 function02 = (Function0) this.f;
                Function0 function03 = (Function0) this.b;
                Composer composer8 = (Composer) composer;
                int intValue7 = ((Integer) mask).intValue();
                return FormActivityUIKt.e(state, function02, function03, this.c, this.d, composer8, intValue7);
            case 7:
                Modifier modifier27 = (Modifier) this.b;
                AddressState addressState = (AddressState) this.e;
                Function3 function32 = (Function3) this.f;
                Composer composer9 = (Composer) composer;
                int intValue8 = ((Integer) mask).intValue();
                return AddressUtilsKt.a(modifier27, addressState, function32, this.c, this.d, composer9, intValue8);
            case 8:
                AutocompleteViewModel autocompleteViewModel = (AutocompleteViewModel) this.e;
                AddressElementNavigator addressElementNavigator = (AddressElementNavigator) this.f;
                Integer num = (Integer) this.b;
                Composer composer10 = (Composer) composer;
                int intValue9 = ((Integer) mask).intValue();
                return AutocompleteScreenKt.l(autocompleteViewModel, addressElementNavigator, num, this.c, this.d, composer10, intValue9);
            case 9:
                BacsMandateConfirmationViewState bacsMandateConfirmationViewState = (BacsMandateConfirmationViewState) this.e;
                Function1 function1 = (Function1) this.f;
                Modifier modifier28 = (Modifier) this.b;
                Composer composer11 = (Composer) composer;
                int intValue10 = ((Integer) mask).intValue();
                return BacsMandateConfirmationFormKt.i(bacsMandateConfirmationViewState, function1, modifier28, this.c, this.d, composer11, intValue10);
            case 10:
                PollingUiState pollingUiState = (PollingUiState) this.e;
                Function0 function05 = (Function0) this.f;
                Modifier modifier29 = (Modifier) this.b;
                Composer composer12 = (Composer) composer;
                int intValue11 = ((Integer) mask).intValue();
                return PollingScreenKt.c(pollingUiState, function05, modifier29, this.c, this.d, composer12, intValue11);
            case 11:
                String str3 = (String) this.f;
                Modifier modifier210 = (Modifier) this.b;
                Function2 function2 = (Function2) this.e;
                Composer composer13 = (Composer) composer;
                int intValue12 = ((Integer) mask).intValue();
                return CardArtImageKt.a(str3, modifier210, function2, this.c, this.d, composer13, intValue12);
            case 12:
                PaymentMethodIcon paymentMethodIcon = (PaymentMethodIcon) this.e;
                ContentHolder contentHolder = (ContentHolder) this.f;
                Modifier modifier211 = (Modifier) this.b;
                Composer composer14 = (Composer) composer;
                int intValue13 = ((Integer) mask).intValue();
                // This is the only numbered case that puts c before the object arguments. Any
                // change to the argument order here must keep c at the front.
                return PaymentMethodIconKt.d(this.c, paymentMethodIcon, contentHolder, modifier211, this.d, composer14, intValue13);
            case 13:
                String str4 = (String) this.f;
                Function0 function04 = (Function0) this.e;
                Modifier modifier212 = (Modifier) this.b;
                Composer composer15 = (Composer) composer;
                int intValue14 = ((Integer) mask).intValue();
                return SavedPaymentMethodTabKt.i(str4, function04, modifier212, this.c, this.d, composer15, intValue14);
            case 14:
                EventReporter eventReporter = (EventReporter) this.e;
                String str5 = (String) this.f;
                Function2 function22 = (Function2) this.b;
                Composer composer16 = (Composer) composer;
                int intValue15 = ((Integer) mask).intValue();
                return EventReporterProviderUtilKt.a(eventReporter, str5, function22, this.c, this.d, composer16, intValue15);
            case 15:
                Function2 function23 = (Function2) this.e;
                Function2 function24 = (Function2) this.f;
                Modifier modifier213 = (Modifier) this.b;
                Composer composer17 = (Composer) composer;
                int intValue16 = ((Integer) mask).intValue();
                return CenteredTextLayoutKt.a(function23, function24, modifier213, this.c, this.d, composer17, intValue16);
            default:
                ComposableState keyboardContainers = (ComposableState) this.f;
                ComposableEvent composableEvent = (ComposableEvent) this.b;
                Composer composer18 = (Composer) composer;
                ((Integer) mask).getClass();
                // The incoming mask is used only for its Integer cast and the getClass() call just
                // above, which throws if it is null or not an Integer. The flags come from d with
                // its lowest bit forced on: d = 6 gives 6 | 1 = 7, and d = 7 stays 7, before
                // updateChangedFlags runs.
                int changedFlags = ComposeStates.updateChangedFlags(this.d | 1);
                Composable.item(this.e, this.c, keyboardContainers, composableEvent, composer18, changedFlags);
                // Composable.item's own result is discarded, and this branch returns Unit.INSTANCE
                // instead.
                return Unit.INSTANCE;
        }
    }
}
