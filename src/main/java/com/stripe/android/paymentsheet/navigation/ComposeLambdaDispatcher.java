/*
 * Packs many different calls into one Function2 type, each call taking a composer and an int. Each
 * instance stores a case number, two captured values and an int, and invoke(composer, changed)
 * uses the case number to pick which call to make. Every branch casts target and content to the
 * types that branch expects, casts the first invoke argument to o_2 and unboxes the second as an
 * Integer. It then forwards the captured values together with the composer and changedFlags. A
 * case number that does not match the captured types is not caught at construction; it surfaces as
 * a ClassCastException when invoke runs.
 */
package com.stripe.android.paymentsheet.navigation;

import callbacks.ProtectedBookAction;

import render.PendingLinkHolder;

import com.stripe.android.model.CardBrand;
import com.stripe.android.paymentelement.WalletButtonsViewClickHandler;
import com.stripe.android.paymentsheet.state.WalletsProcessingState;
import com.stripe.android.paymentsheet.ui.BillingDetailsForm;
import com.stripe.android.paymentsheet.ui.BillingDetailsFormUIKt;
import com.stripe.android.paymentsheet.ui.CardDetailsUIKt;
import com.stripe.android.paymentsheet.ui.PrimaryButtonKt;
import com.stripe.android.paymentsheet.ui.SavedPaymentMethodTabKt;
import com.stripe.android.paymentsheet.ui.UpdatePaymentMethodInteractor;
import com.stripe.android.paymentsheet.ui.UpdatePaymentMethodUIKt;
import com.stripe.android.paymentsheet.ui.WalletButtonsContent;
import com.stripe.android.ui.core.elements.PaymentMethodMessageHeaderElement;
import com.stripe.android.ui.core.elements.PaymentMethodMessageHeaderUIKt;
import com.stripe.android.ui.core.elements.StaticTextElement;
import com.stripe.android.ui.core.elements.StaticTextElementUIKt;

import app.dispatch3.h_2;

import app.compose.SegmentRenderer;

import g1.ComposeStates;
import g1.Composer2;
import g1.o_2;

import app.lazylist.i_2;

import java.util.List;

import items.ItemRenderer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import errors.ErrorSource;

import events.ComposableEvent;

import redeem.RedeemBookScreenKt;
import redeem.RedeemBookUiState;

import modifier.Modifier2;

import util.ShelfWriteBlock;

import wallets.WalletsScope;

public final class ComposeLambdaDispatcher implements Function2 {
    /**
     * Selects the branch in invoke. Values 0 to 23 have their own case, and every other value,
     * negative ones included, goes to default, which expects a ShelfWriteBlock target.
     */
    public final int caseIndex;
    /**
     * Second captured value, whose expected type depends on caseIndex: for example Modifier2 in
     * cases 0 to 4 and a List in case 23. In cases 18 to 21 and default it is passed on without a
     * cast.
     */
    public final Object content;
    /**
     * Captured at construction and used by every branch, but in different ways. Cases 0 to 15
     * forward it unchanged, most later cases OR it with 1 and pass it through
     * ComposeStates.updateChangedFlags, and cases 18 to 20 pass it as a leading argument.
     */
    public final int changedFlags;
    /**
     * First captured value, usually the object whose helper is called or that helper's first
     * argument; it is cast per branch, for example to a String in cases 9, 10 and 12.
     */
    public final Object target;

    /**
     * The three constructors set the same four fields and differ only in parameter order. Passing
     * flags where the index belongs selects a different branch without any error.
     */
    public ComposeLambdaDispatcher(Object targetValue, int flags, Object contentValue, int index) {
        this.caseIndex = index;
        this.target = targetValue;
        this.changedFlags = flags;
        this.content = contentValue;
    }

    /**
     * Takes an ItemRenderer as target; the fourth int is accepted but not stored, so its value has
     * no effect on invoke.
     */
    public ComposeLambdaDispatcher(ItemRenderer renderer, int flags, Object contentValue, int unused, int index) {
        this.caseIndex = index;
        this.target = renderer;
        this.changedFlags = flags;
        this.content = contentValue;
    }

    public ComposeLambdaDispatcher(Object targetValue, Object contentValue, int flags, int index) {
        this.caseIndex = index;
        this.target = targetValue;
        this.content = contentValue;
        this.changedFlags = flags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.caseIndex) {
            // Cases 0 to 4 each render one PaymentSheetScreen subtype with a Modifier2. They call
            // that subtype's static helper with (screen, modifier, changedFlags, composer,
            // changed) and return its result unchanged.
            case 0:
                PaymentSheetScreen.SavedPaymentMethodConfirm savedPaymentMethodConfirm = (PaymentSheetScreen.SavedPaymentMethodConfirm) this.target;
                Modifier2 modifier2 = (Modifier2) this.content;
                o_2 composer = (o_2) composerArg;
                int intValue = ((Integer) changedArg).intValue();
                return PaymentSheetScreen.SavedPaymentMethodConfirm.a(savedPaymentMethodConfirm, modifier2, this.changedFlags, composer, intValue);
            case 1:
                PaymentSheetScreen.SelectSavedPaymentMethods selectSavedPaymentMethods = (PaymentSheetScreen.SelectSavedPaymentMethods) this.target;
                Modifier2 modifier22 = (Modifier2) this.content;
                o_2 composer2 = (o_2) composerArg;
                int intValue2 = ((Integer) changedArg).intValue();
                return PaymentSheetScreen.SelectSavedPaymentMethods.i(selectSavedPaymentMethods, modifier22, this.changedFlags, composer2, intValue2);
            case 2:
                PaymentSheetScreen.UpdatePaymentMethod updatePaymentMethod = (PaymentSheetScreen.UpdatePaymentMethod) this.target;
                Modifier2 modifier23 = (Modifier2) this.content;
                o_2 composer3 = (o_2) composerArg;
                int intValue3 = ((Integer) changedArg).intValue();
                return PaymentSheetScreen.UpdatePaymentMethod.a(updatePaymentMethod, modifier23, this.changedFlags, composer3, intValue3);
            case 3:
                PaymentSheetScreen.VerticalMode verticalMode = (PaymentSheetScreen.VerticalMode) this.target;
                Modifier2 modifier24 = (Modifier2) this.content;
                o_2 composer4 = (o_2) composerArg;
                int intValue4 = ((Integer) changedArg).intValue();
                return PaymentSheetScreen.VerticalMode.a(verticalMode, modifier24, this.changedFlags, composer4, intValue4);
            case 4:
                PaymentSheetScreen.VerticalModeForm verticalModeForm = (PaymentSheetScreen.VerticalModeForm) this.target;
                Modifier2 modifier25 = (Modifier2) this.content;
                o_2 composer5 = (o_2) composerArg;
                int intValue5 = ((Integer) changedArg).intValue();
                return PaymentSheetScreen.VerticalModeForm.b(verticalModeForm, modifier25, this.changedFlags, composer5, intValue5);
            // Unlike its neighbours, this case expects content to be a Function1 callback, not a
            // Modifier2.
            case 5:
                BillingDetailsForm billingDetailsForm = (BillingDetailsForm) this.target;
                Function1 function1 = (Function1) this.content;
                o_2 composer6 = (o_2) composerArg;
                int intValue6 = ((Integer) changedArg).intValue();
                return BillingDetailsFormUIKt.a(billingDetailsForm, function1, this.changedFlags, composer6, intValue6);
            case 6:
                CardBrand cardBrand = (CardBrand) this.target;
                Modifier2 modifier26 = (Modifier2) this.content;
                o_2 composer7 = (o_2) composerArg;
                int intValue7 = ((Integer) changedArg).intValue();
                return CardDetailsUIKt.k(cardBrand, modifier26, this.changedFlags, composer7, intValue7);
            // Cases 7 and 8 both call into PaymentSheetScreenKt and are told apart only by the
            // captured types: a WalletsScope with a WalletsProcessingState, or a
            // ProtectedBookAction with a PaymentSheetScreen.
            case 7:
                WalletsScope walletsScope = (WalletsScope) this.target;
                WalletsProcessingState walletsProcessingState = (WalletsProcessingState) this.content;
                o_2 composer8 = (o_2) composerArg;
                int intValue8 = ((Integer) changedArg).intValue();
                return com.stripe.android.paymentsheet.ui.PaymentSheetScreenKt.w(walletsScope, walletsProcessingState, this.changedFlags, composer8, intValue8);
            case 8:
                ProtectedBookAction protectedBookAction = (ProtectedBookAction) this.target;
                PaymentSheetScreen paymentSheetScreen = (PaymentSheetScreen) this.content;
                o_2 composer9 = (o_2) composerArg;
                int intValue9 = ((Integer) changedArg).intValue();
                return com.stripe.android.paymentsheet.ui.PaymentSheetScreenKt.c(protectedBookAction, paymentSheetScreen, this.changedFlags, composer9, intValue9);
            case 9:
                String str = (String) this.target;
                // Casting null succeeds, so a null content reaches PrimaryButtonKt.a as a null
                // Integer.
                Integer num = (Integer) this.content;
                o_2 composer10 = (o_2) composerArg;
                int intValue10 = ((Integer) changedArg).intValue();
                return PrimaryButtonKt.a(str, num, this.changedFlags, composer10, intValue10);
            case 10:
                String str2 = (String) this.target;
                PendingLinkHolder pendingLinkHolder = (PendingLinkHolder) this.content;
                o_2 composer11 = (o_2) composerArg;
                int intValue11 = ((Integer) changedArg).intValue();
                // Argument order differs from the other cases: changedFlags comes before the
                // PendingLinkHolder rather than after the content.
                return SavedPaymentMethodTabKt.n(str2, this.changedFlags, pendingLinkHolder, composer11, intValue11);
            case 11:
                UpdatePaymentMethodInteractor updatePaymentMethodInteractor = (UpdatePaymentMethodInteractor) this.target;
                Modifier2 modifier27 = (Modifier2) this.content;
                o_2 composer12 = (o_2) composerArg;
                int intValue12 = ((Integer) changedArg).intValue();
                return UpdatePaymentMethodUIKt.m(updatePaymentMethodInteractor, modifier27, this.changedFlags, composer12, intValue12);
            case 12:
                // Both captured values are Strings, so target and content swapped at construction
                // would pass the casts and reach UpdatePaymentMethodUIKt.g in the wrong positions.
                String str3 = (String) this.target;
                String str4 = (String) this.content;
                o_2 composer13 = (o_2) composerArg;
                int intValue13 = ((Integer) changedArg).intValue();
                return UpdatePaymentMethodUIKt.g(str3, str4, this.changedFlags, composer13, intValue13);
            case 13:
                WalletButtonsContent walletButtonsContent = (WalletButtonsContent) this.target;
                WalletButtonsViewClickHandler walletButtonsViewClickHandler = (WalletButtonsViewClickHandler) this.content;
                o_2 composer14 = (o_2) composerArg;
                int intValue14 = ((Integer) changedArg).intValue();
                return WalletButtonsContent.b(walletButtonsContent, walletButtonsViewClickHandler, this.changedFlags, composer14, intValue14);
            case 14:
                PaymentMethodMessageHeaderElement paymentMethodMessageHeaderElement = (PaymentMethodMessageHeaderElement) this.target;
                Modifier2 modifier28 = (Modifier2) this.content;
                o_2 composer15 = (o_2) composerArg;
                int intValue15 = ((Integer) changedArg).intValue();
                return PaymentMethodMessageHeaderUIKt.b(paymentMethodMessageHeaderElement, modifier28, this.changedFlags, composer15, intValue15);
            case 15:
                StaticTextElement staticTextElement = (StaticTextElement) this.target;
                Modifier2 modifier29 = (Modifier2) this.content;
                o_2 composer16 = (o_2) composerArg;
                int intValue16 = ((Integer) changedArg).intValue();
                return StaticTextElementUIKt.b(staticTextElement, modifier29, this.changedFlags, composer16, intValue16);
            case 16:
                androidx.appcompat.widget.w_2 widget = (androidx.appcompat.widget.w_2) this.target;
                Function2 function2 = (Function2) this.content;
                o_2 composer17 = (o_2) composerArg;
                ((Integer) changedArg).intValue();
                // From case 16 on, branches return Unit.INSTANCE instead of the callee's result,
                // and the unboxed changed value is dropped. changedFlags is ORed with 1 before
                // ComposeStates.updateChangedFlags; for example, flags 6 become 7.
                ComposeStates.wrapComposable(widget, function2, composer17, ComposeStates.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 17:
                androidx.appcompat.widget.w_2[] widgets = (androidx.appcompat.widget.w_2[]) this.target;
                Function2 function22 = (Function2) this.content;
                o_2 composer18 = (o_2) composerArg;
                ((Integer) changedArg).intValue();
                // Same as case 16, but the target is an array of w_2 handed to
                // wrapComposableArray.
                ComposeStates.wrapComposableArray(widgets, function22, composer18, ComposeStates.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 18:
                i_2 itemProvider = (i_2) this.target;
                o_2 composer19 = (o_2) composerArg;
                ((Integer) changedArg).intValue();
                // Here changedFlags travels as the first argument to d, and the trailing int is
                // computed from the constant 1 rather than from changedFlags.
                itemProvider.d(this.changedFlags, this.content, composer19, ComposeStates.updateChangedFlags(1));
                return Unit.INSTANCE;
            case 19:
                ItemRenderer itemRenderer = (ItemRenderer) this.target;
                o_2 composer20 = (o_2) composerArg;
                int intValue17 = ((Integer) changedArg).intValue();
                // Only this branch inspects the incoming changed value. With changed 2, (2 & 3) is
                // 2, so skippable is false and flags is 0. With changed 3, skippable is true and
                // flags is 1.
                boolean skippable = (intValue17 & 3) != 2;
                int flags = intValue17 & 1;
                // The composer already cast to o_2 is cast again to Composer2, so this branch
                // needs an object of both types.
                Composer2 composer22 = (Composer2) composer20;
                // The renderer runs, with a literal 0 as its last argument, only when
                // shouldExecute returns true; otherwise skipToGroupEnd is called and nothing is
                // rendered.
                if (composer22.shouldExecute(flags, skippable)) {
                    itemRenderer.render(this.changedFlags, this.content, composer22, 0);
                } else {
                    composer22.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 20:
                ErrorSource errorSource = (ErrorSource) this.target;
                o_2 composer23 = (o_2) composerArg;
                ((Integer) changedArg).intValue();
                // As in case 18, changedFlags leads and the trailing int comes from
                // updateChangedFlags(1).
                errorSource.render(this.changedFlags, this.content, composer23, ComposeStates.updateChangedFlags(1));
                return Unit.INSTANCE;
            case 21:
                ComposableEvent composableEvent = (ComposableEvent) this.target;
                o_2 composer24 = (o_2) composerArg;
                ((Integer) changedArg).intValue();
                // The order is reversed from the other branches: updateChangedFlags is applied to
                // the raw changedFlags and only its result is ORed with 1, so bit 0 is always set
                // in the value fire receives.
                int updateChangedFlags = ComposeStates.updateChangedFlags(this.changedFlags) | 1;
                composableEvent.fire(this.content, composer24, updateChangedFlags);
                return Unit.INSTANCE;
            case 22:
                RedeemBookUiState redeemBookUiState = (RedeemBookUiState) this.target;
                Function0 function0 = (Function0) this.content;
                o_2 composer25 = (o_2) composerArg;
                ((Integer) changedArg).intValue();
                RedeemBookScreenKt.SubmitButton(redeemBookUiState, function0, composer25, ComposeStates.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 23:
                h_2 item = (h_2) this.target;
                List list = (List) this.content;
                o_2 composer26 = (o_2) composerArg;
                ((Integer) changedArg).intValue();
                // The List reference captured at construction is passed straight to
                // renderSegments, and flags are handled as in case 16.
                SegmentRenderer.renderSegments(item, list, composer26, ComposeStates.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            // Reached by caseIndex 24 and by any other value not listed above, so an out-of-range
            // index ends in a ClassCastException to ShelfWriteBlock unless target happens to be
            // one.
            default:
                ShelfWriteBlock shelfWriteBlock = (ShelfWriteBlock) this.target;
                o_2 composer27 = (o_2) composerArg;
                ((Integer) changedArg).intValue();
                shelfWriteBlock.write(this.content, composer27, ComposeStates.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
        }
    }
}
