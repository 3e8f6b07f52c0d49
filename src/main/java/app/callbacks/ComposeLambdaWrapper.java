/*
 * Packs many composable call sites into one Function2. Each instance holds a case index, three
 * untyped captured values and a changed-flags mask. invoke switches on the index, casts the
 * captured values to that case's types and calls one composable with the composer it was given.
 * Some cases drop the runtime flags, pass updateChangedFlags of the captured mask and return Unit.
 * Others forward both the captured mask and the runtime flags to a helper and return its result.
 * Three extra constructors fix the index at 24, 26 or 3.
 */
package app.callbacks;

import material.HostState;

import com.stripe.android.common.nfcscan.tapzone.TapZone;
import com.stripe.android.common.nfcscan.ui.DeviceRotation;
import com.stripe.android.common.nfcscan.ui.NfcScanningScreenKt;
import com.stripe.android.common.taptoadd.ui.TapToAddDelayScreenKt;
import com.stripe.android.common.taptoadd.ui.TapToAddErrorScreenKt;
import com.stripe.android.core.strings.ResolvableString;
import com.stripe.android.link.LinkScreen;
import com.stripe.android.link.ui.LinkButtonKt;
import com.stripe.android.link.ui.LinkContentKt;
import com.stripe.android.link.ui.signup.SignUpScreenKt;
import com.stripe.android.link.ui.signup.SignUpScreenState;
import com.stripe.android.link.ui.wallet.DefaultPaymentUI;
import com.stripe.android.model.CardBrand;
import com.stripe.android.model.LinkBrand;
import com.stripe.android.paymentelement.embedded.sheet.EmbeddedNavigator;
import com.stripe.android.paymentelement.embedded.sheet.EmbeddedSheetActivity;
import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.addresselement.AddressElementActivity;
import com.stripe.android.paymentsheet.addresselement.AddressElementNavigator;
import com.stripe.android.paymentsheet.addresselement.AutocompleteScreenKt;
import com.stripe.android.paymentsheet.paymentdatacollection.ach.USBankAccountEmittersKt;
import com.stripe.android.paymentsheet.paymentdatacollection.ach.USBankAccountFormArguments;
import com.stripe.android.paymentsheet.paymentdatacollection.ach.USBankAccountFormKt;
import com.stripe.android.paymentsheet.paymentdatacollection.ach.USBankAccountFormViewModel;
import com.stripe.android.paymentsheet.paymentdatacollection.bacs.BacsMandateButtonKt;
import com.stripe.android.paymentsheet.paymentdatacollection.bacs.BacsMandateButtonType;
import com.stripe.android.paymentsheet.paymentdatacollection.polling.QrCodeWebViewKt;
import com.stripe.android.ui.core.elements.CardPillElementKt;
import com.stripe.android.uicore.elements.AutocompleteAddressInteractor;
import com.stripe.android.uicore.elements.InlineAddressPredictionsUIKt;
import com.stripe.android.uicore.elements.PhoneNumberController;
import com.stripe.android.uicore.elements.TextFieldController;
import com.stripe.android.uicore.elements.bottomsheet.StripeBottomSheetState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Compose lambda wrapper. Captures up to three values, a changed-flags integer,
 * and a strategy ordinal that picks which composable to invoke when the framework calls
 * {@link #invoke(Object, Object)}.
 */
public final class ComposeLambdaWrapper implements Function2 {

    /**
     * Selects the branch in invoke. Any value without its own case, such as 29 or a negative
     * number, runs the default branch, so the captured values must match the types that branch
     * casts to.
     */
    public final int caseIndex;
    /**
     * The captured slots are only cast inside invoke. If caseIndex and the captured values do not
     * match, the mismatch surfaces as a ClassCastException during composition, not at
     * construction.
     */
    public final Object capturedFirst;
    public final Object capturedSecond;
    public final Object capturedThird;
    /**
     * Changed-flags mask captured at construction. Most self-updating branches OR in 1 before
     * passing it through updateChangedFlags, while the forwarding branches pass it unchanged next
     * to the runtime flags.
     */
    public final int changedBits;

    /**
     * Takes the mask first and the index second, the reverse of the field order, so callers must
     * not swap the two ints.
     */
    public ComposeLambdaWrapper(final int changedBits,
                         final int caseIndex,
                         final Object capturedFirst,
                         final Object capturedSecond,
                         final Object capturedThird) {
        this.caseIndex = caseIndex;
        this.capturedFirst = capturedFirst;
        this.capturedSecond = capturedSecond;
        this.capturedThird = capturedThird;
        this.changedBits = changedBits;
    }

    @Override
    public Object invoke(final Object composerObj, final Object changedObj) {
        // Every branch unboxes the second argument as Integer, even where the value is then
        // discarded, so a null or non-Integer argument throws before any composable runs.
        switch (caseIndex) {
            case 0: {
                ActionTarget actionTarget = (ActionTarget) capturedFirst;
                app.modifier.ContentHolder contentHolder = (app.modifier.ContentHolder) capturedSecond;
                lambdas.ComposableEvent composableEvent = (lambdas.ComposableEvent) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                ((Integer) changedObj).intValue();

                // The runtime flags are ignored here. The captured mask gets bit 0 forced on
                // before the update, so 4 becomes 5 and 5 stays 5.
                int opaqueState = runtime.ComposeStates.updateChangedFlags(changedBits | 1);
                app.util2.ComposeUtils.renderOverlay(
                        actionTarget,
                        contentHolder,
                        composableEvent,
                        composer,
                        opaqueState
                );

                return Unit.INSTANCE;
            }

            // Forwarding branch: three Function1 callbacks go to LinkContentKt.j together with the
            // captured mask and the runtime flags. Its return value is passed back as is, not
            // replaced by Unit.
            case 12: {
                Function1 callback1 = (Function1) capturedFirst;
                Function1 callback2 = (Function1) capturedSecond;
                Function1 callback3 = (Function1) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                int changedFlags = ((Integer) changedObj).intValue();

                return LinkContentKt.j(callback1, callback2, callback3, changedBits, composer, changedFlags);
            }

            // Built by the ItemProvider constructor, which stores the provider in the first slot
            // and leaves the other two slots untyped.
            case 24: {
                lazylayout.ItemProvider f0Holder = (lazylayout.ItemProvider) capturedFirst;
                final Object content = capturedSecond;
                final Object provider = capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                ((Integer) changedObj).intValue();

                // Unlike the OR-with-1 branches, the flags come from the constant 1. The captured
                // changedBits travels as its own argument between content and provider instead.
                int opaqueState = runtime.ComposeStates.updateChangedFlags(1);

                lazylayout.Composable.renderItem(
                        f0Holder,
                        content,
                        changedBits,
                        provider,
                        composer,
                        opaqueState
                );

                return Unit.INSTANCE;
            }

            // Passes the HostState, the modifier and the three-argument slot renderer in slot
            // order, with flags derived as in the 0 branch.
            case 1: {
                HostState taskRequirements = (HostState) capturedFirst;
                app.modifier.Modifier2 modifier = (app.modifier.Modifier2) capturedSecond;
                Function3 slotRenderer = (Function3) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                ((Integer) changedObj).intValue();

                int opaqueState = runtime.ComposeStates.updateChangedFlags(changedBits | 1);
                material.HostKt.Host(taskRequirements, modifier, slotRenderer, composer, opaqueState);

                return Unit.INSTANCE;
            }

            // Passes the renderer, spec and modifier to PreviewArea in slot order, with OR-with-1
            // flags.
            case 2: {
                app.quote.QuoteCardRenderer quoteCardRenderer = (app.quote.QuoteCardRenderer) capturedFirst;
                app.quote2.QuoteCardSpec quoteCardSpec = (app.quote2.QuoteCardSpec) capturedSecond;
                app.modifier.Modifier2 modifier = (app.modifier.Modifier2) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                ((Integer) changedObj).intValue();

                int opaqueState = runtime.ComposeStates.updateChangedFlags(changedBits | 1);
                app.quote.QuoteEditorUi.PreviewArea(
                        quoteCardRenderer,
                        quoteCardSpec,
                        modifier,
                        composer,
                        opaqueState
                );

                return Unit.INSTANCE;
            }

            // Built by the Modifier2 constructor. updateChangedFlags(1) is computed inline, and
            // changedBits is passed last after the composer flags, as in the 24 branch rather than
            // the OR-with-1 pattern.
            case 3: {
                app.modifier.Modifier2 modifier = (app.modifier.Modifier2) capturedFirst;
                app.ui.compose.ContextMenuColors contextMenuColors = (app.ui.compose.ContextMenuColors) capturedSecond;
                Function1 slotCallback = (Function1) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                ((Integer) changedObj).intValue();

                app.ui.compose.ComponentsKt.Container(
                        modifier,
                        contextMenuColors,
                        slotCallback,
                        composer,
                        runtime.ComposeStates.updateChangedFlags(1),
                        changedBits
                );

                return Unit.INSTANCE;
            }

            // Slot order is colors, modifier, event, so the first two slots are reversed relative
            // to the 3 branch. A tuple captured for one of these two branches cannot be reused for
            // the other.
            case 4: {
                app.ui.compose.ContextMenuColors small = (app.ui.compose.ContextMenuColors) capturedFirst;
                app.modifier.Modifier2 medium = (app.modifier.Modifier2) capturedSecond;
                lambdas.ComposableEvent large = (lambdas.ComposableEvent) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                ((Integer) changedObj).intValue();

                int opaqueState = runtime.ComposeStates.updateChangedFlags(changedBits | 1);
                app.ui.compose.ComponentsKt.ContainerContent(small, medium, large, composer, opaqueState);

                return Unit.INSTANCE;
            }

            // Forwarding branch: a Supplier2, the navigator and a String go to
            // AutocompleteScreenKt.k with both masks. The helper's return value is returned
            // directly.
            case 16: {
                suppliers.Supplier2 viewModel = (suppliers.Supplier2) capturedFirst;
                AddressElementNavigator nav = (AddressElementNavigator) capturedSecond;
                String referralId = (String) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                int changedFlags = ((Integer) changedObj).intValue();

                return AutocompleteScreenKt.k(viewModel, nav, referralId, changedBits, composer, changedFlags);
            }

            // Branches 8, 9 and 10 share the theme and LinkBrand slots. They differ only in the
            // first captured value (DefaultPaymentUI, String or ModifierHolder) and in which
            // LinkButtonKt helper they call.
            case 10: {
                app.dispatch4.ModifierHolder modHolder = (app.dispatch4.ModifierHolder) capturedFirst;
                PaymentSheet.ButtonThemes.LinkButtonTheme theme = (PaymentSheet.ButtonThemes.LinkButtonTheme) capturedSecond;
                LinkBrand linkBrand = (LinkBrand) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                int changedFlags = ((Integer) changedObj).intValue();

                return LinkButtonKt.d(modHolder, theme, linkBrand, changedBits, composer, changedFlags);
            }

            // Branches 7 and 6 both take a LayoutScope in the first slot. This one passes two
            // ResolvableStrings after it to TapToAddErrorScreenKt.a.
            case 7: {
                layout.LayoutScope actionParam = (layout.LayoutScope) capturedFirst;
                ResolvableString failedReason = (ResolvableString) capturedSecond;
                ResolvableString infoMessage = (ResolvableString) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                int changedFlags = ((Integer) changedObj).intValue();

                return TapToAddErrorScreenKt.a(actionParam, failedReason, infoMessage, changedBits, composer, changedFlags);
            }

            // Forwards the tap zone, the rotation and a no-argument callback to
            // NfcScanningScreenKt.e along with both masks.
            case 5: {
                TapZone tapZone = (TapZone) capturedFirst;
                DeviceRotation deviceRotation = (DeviceRotation) capturedSecond;
                Function0 callback = (Function0) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                int changedFlags = ((Integer) changedObj).intValue();

                return NfcScanningScreenKt.e(tapZone, deviceRotation, callback, changedBits, composer, changedFlags);
            }

            // Forwards the phone controller, the text field controller and the sign-up state to
            // SignUpScreenKt.x in slot order.
            case 13: {
                PhoneNumberController phoneCtrl = (PhoneNumberController) capturedFirst;
                TextFieldController fieldCtrl = (TextFieldController) capturedSecond;
                SignUpScreenState signUpState = (SignUpScreenState) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                int changedFlags = ((Integer) changedObj).intValue();

                return SignUpScreenKt.x(phoneCtrl, fieldCtrl, signUpState, changedBits, composer, changedFlags);
            }

            // The String captured in the third slot is passed first to USBankAccountFormKt.g, and
            // the two Function0 slots follow. Both callbacks share one type, so capturing them in
            // the wrong order would swap them without any cast failing.
            case 18: {
                Function0 submitCallback = (Function0) capturedFirst;
                Function0 cancelCallback = (Function0) capturedSecond;
                String paraId = (String) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                int changedFlags = ((Integer) changedObj).intValue();

                return USBankAccountFormKt.g(paraId, submitCallback, cancelCallback, changedBits, composer, changedFlags);
            }

            // Forwards the button type, the String and the close callback to BacsMandateButtonKt.b
            // in slot order.
            case 19: {
                BacsMandateButtonType buttonType = (BacsMandateButtonType) capturedFirst;
                String hpsCode = (String) capturedSecond;
                Function0 onClose = (Function0) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                int changedFlags = ((Integer) changedObj).intValue();

                return BacsMandateButtonKt.b(buttonType, hpsCode, onClose, changedBits, composer, changedFlags);
            }

            // Forwards the ModifierHolder, the CardBrand and the String to CardPillElementKt.e in
            // slot order.
            case 21: {
                app.dispatch4.ModifierHolder modHolder = (app.dispatch4.ModifierHolder) capturedFirst;
                CardBrand cardBrand = (CardBrand) capturedSecond;
                String tokenId = (String) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                int changedFlags = ((Integer) changedObj).intValue();

                return CardPillElementKt.e(modHolder, cardBrand, tokenId, changedBits, composer, changedFlags);
            }

            // Same slot layout as branch 10, except the first slot holds a String and the call
            // goes to LinkButtonKt.e.
            case 9: {
                String address = (String) capturedFirst;
                PaymentSheet.ButtonThemes.LinkButtonTheme theme = (PaymentSheet.ButtonThemes.LinkButtonTheme) capturedSecond;
                LinkBrand linkBrand = (LinkBrand) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                int changedFlags = ((Integer) changedObj).intValue();

                return LinkButtonKt.e(address, theme, linkBrand, changedBits, composer, changedFlags);
            }

            // SearchBar receives two Function0 values from the first and third slots, with the
            // modifier between them. Swapping those slots at the capture site would swap the
            // callbacks silently, because both casts succeed.
            case 28: {
                Function0 backAction = (Function0) capturedFirst;
                app.modifier.Modifier2 modifier = (app.modifier.Modifier2) capturedSecond;
                Function0 dismissCallback = (Function0) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                ((Integer) changedObj).intValue();

                int opaqueState = runtime.ComposeStates.updateChangedFlags(changedBits | 1);
                search.AppUtils.SearchBar(
                        backAction,
                        modifier,
                        dismissCallback,
                        composer,
                        opaqueState
                );

                return Unit.INSTANCE;
            }

            // Same theme and brand slots as branches 9 and 10, with a DefaultPaymentUI first and a
            // call to LinkButtonKt.t.
            case 8: {
                DefaultPaymentUI paymentUI = (DefaultPaymentUI) capturedFirst;
                PaymentSheet.ButtonThemes.LinkButtonTheme theme = (PaymentSheet.ButtonThemes.LinkButtonTheme) capturedSecond;
                LinkBrand brand = (LinkBrand) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                int changedFlags = ((Integer) changedObj).intValue();

                return LinkButtonKt.t(paymentUI, theme, brand, changedBits, composer, changedFlags);
            }

            // The second slot is cast to Function1 and the third to Function0, and they are passed
            // to InlineAddressPredictionsUIKt.g in that order.
            case 22: {
                AutocompleteAddressInteractor.InlinePredictionsState.Results predictionsState = (AutocompleteAddressInteractor.InlinePredictionsState.Results) capturedFirst;
                Function1 onClose = (Function1) capturedSecond;
                Function0 onPrediction = (Function0) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                int changedFlags = ((Integer) changedObj).intValue();

                return InlineAddressPredictionsUIKt.g(predictionsState, onClose, onPrediction, changedBits, composer, changedFlags);
            }

            // The activity itself is captured and handed to the static AddressElementActivity.p
            // along with the bottom sheet state and the navigation builder state.
            case 15: {
                AddressElementActivity activity = (AddressElementActivity) capturedFirst;
                StripeBottomSheetState bottomSheetState = (StripeBottomSheetState) capturedSecond;
                navigation.NavBuilderState nbState = (navigation.NavBuilderState) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                int changedFlags = ((Integer) changedObj).intValue();

                return AddressElementActivity.p(activity, bottomSheetState, nbState, changedBits, composer, changedFlags);
            }

            // BackButton gets the back action, the modifier and the String title in slot order,
            // with OR-with-1 flags.
            case 27: {
                Function0 backAction = (Function0) capturedFirst;
                app.modifier.Modifier2 modifier = (app.modifier.Modifier2) capturedSecond;
                String title = (String) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                ((Integer) changedObj).intValue();

                int opaqueState = runtime.ComposeStates.updateChangedFlags(changedBits | 1);
                app.ui3.BackButtonKt.BackButton(
                        backAction,
                        modifier,
                        title,
                        composer,
                        opaqueState
                );

                return Unit.INSTANCE;
            }

            // Forwards the form view model, the form arguments and the close callback to
            // USBankAccountEmittersKt.a in slot order.
            case 17: {
                USBankAccountFormViewModel formViewModel = (USBankAccountFormViewModel) capturedFirst;
                USBankAccountFormArguments formArgs = (USBankAccountFormArguments) capturedSecond;
                Function0 onClosed = (Function0) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                int changedFlags = ((Integer) changedObj).intValue();

                return USBankAccountEmittersKt.a(formViewModel, formArgs, onClosed, changedBits, composer, changedFlags);
            }

            // Passes the captured observer, the lifecycle handle and the Function1 to
            // BindLifecycleObserver with OR-with-1 flags.
            case 23: {
                androidx.lifecycle.g0_2 observer = (androidx.lifecycle.g0_2) capturedFirst;
                owners.LifecycleHandle lifecycle = (owners.LifecycleHandle) capturedSecond;
                Function1 event = (Function1) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                ((Integer) changedObj).intValue();

                int opaqueState = runtime.ComposeStates.updateChangedFlags(changedBits | 1);
                lifecycleutil.AppUtils.BindLifecycleObserver(
                        observer,
                        lifecycle,
                        event,
                        composer,
                        opaqueState
                );

                return Unit.INSTANCE;
            }

            // Built by the ComposableEvent constructor, which is why the event is read from the
            // third slot. The first two slots stay untyped and become render's arguments.
            case 26: {
                lambdas.ComposableEvent composableEvent = (lambdas.ComposableEvent) capturedThird;
                Object modifier = capturedFirst;
                Object content = capturedSecond;

                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                ((Integer) changedObj).intValue();

                // Bit 0 is set after the update here, not before. For changedBits 6 this sends
                // updateChangedFlags(6) | 1, whereas the OR-before-update branches would send
                // updateChangedFlags(7).
                int opaqueState = changedBits;
                composableEvent.render(
                        modifier,
                        content,
                        composer,
                        runtime.ComposeStates.updateChangedFlags(opaqueState) | 1
                );

                return Unit.INSTANCE;
            }

            // Forwards the String, the billing-details flow and the Function1 to LinkContentKt.h
            // in slot order.
            case 11: {
                String contentDesc = (String) capturedFirst;
                LinkScreen.UpdateCard.BillingDetailsUpdateFlow actionTarget = (LinkScreen.UpdateCard.BillingDetailsUpdateFlow) capturedSecond;
                Function1 callback = (Function1) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                int changedFlags = ((Integer) changedObj).intValue();

                return LinkContentKt.h(contentDesc, actionTarget, callback, changedBits, composer, changedFlags);
            }

            // As with branch 15, the activity is captured and passed to its own static helper,
            // EmbeddedSheetActivity.o, with the navigator and the screen.
            case 14: {
                EmbeddedSheetActivity activity = (EmbeddedSheetActivity) capturedFirst;
                EmbeddedNavigator nav = (EmbeddedNavigator) capturedSecond;
                EmbeddedNavigator.Screen screen = (EmbeddedNavigator.Screen) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                int changedFlags = ((Integer) changedObj).intValue();

                return EmbeddedSheetActivity.o(activity, nav, screen, changedBits, composer, changedFlags);
            }

            // The second slot is never cast, and the third slot is only cast to ComposableEvent at
            // the provideState call, so a wrong type fails there.
            case 25: {
                lazylayout.ReaderCallbackState readerState = (lazylayout.ReaderCallbackState) capturedFirst;
                final Object content = capturedSecond;
                final Object composableEvent = capturedThird;

                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                ((Integer) changedObj).intValue();

                int opaqueState = runtime.ComposeStates.updateChangedFlags(changedBits | 1);

                readerState.provideState(content, (lambdas.ComposableEvent) composableEvent, composer, opaqueState);

                return Unit.INSTANCE;
            }

            // Shares the LayoutScope first slot with branch 7, then passes a CardBrand and a
            // String to TapToAddDelayScreenKt.a.
            case 6: {
                layout.LayoutScope actionParam = (layout.LayoutScope) capturedFirst;
                CardBrand cardBrand = (CardBrand) capturedSecond;
                String referralId = (String) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                int changedFlags = ((Integer) changedObj).intValue();

                return TapToAddDelayScreenKt.a(actionParam, cardBrand, referralId, changedBits, composer, changedFlags);
            }

            // Forwards two Strings and a failure callback to QrCodeWebViewKt.c in slot order.
            case 20: {
                String url = (String) capturedFirst;
                String actionTarget = (String) capturedSecond;
                Function0 failureCallback = (Function0) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                int changedFlags = ((Integer) changedObj).intValue();

                return QrCodeWebViewKt.c(url, actionTarget, failureCallback, changedBits, composer, changedFlags);
            }

            // Reached by every index without its own case. It casts to the RedeemBookUiState,
            // Function1 and Function0 types and uses OR-with-1 flags.
            default: {
                redeem.RedeemBookUiState uiState = (redeem.RedeemBookUiState) capturedFirst;
                Function1 onChange = (Function1) capturedSecond;
                Function0 onConfirm = (Function0) capturedThird;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerObj;
                ((Integer) changedObj).intValue();

                int opaqueState = runtime.ComposeStates.updateChangedFlags(changedBits | 1);
                redeem.RedeemBookScreenKt.InputField(
                        uiState,
                        onChange,
                        onConfirm,
                        composer,
                        opaqueState
                );

                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Fixes the index at 24 and puts the provider in the first slot, matching the order the 24
     * branch reads. changedBits is kept for the separate argument that branch passes.
     */
    public ComposeLambdaWrapper(final lazylayout.ItemProvider itemProvider,
                         final Object capturedSecond,
                         final int changedBits,
                         final Object capturedThird,
                         final int defaultFlags) {
        this.caseIndex = 24;
        this.capturedFirst = itemProvider;
        this.capturedSecond = capturedSecond;
        this.changedBits = changedBits;
        this.capturedThird = capturedThird;
    }

    /**
     * Fixes the index at 26 and stores the event in the third slot, where the 26 branch reads it.
     * The two untyped values keep the first and second slots.
     */
    public ComposeLambdaWrapper(final lambdas.ComposableEvent composableEvent,
                         final Object capturedFirst,
                         final Object capturedSecond,
                         final int changedBits) {
        this.caseIndex = 26;
        this.capturedThird = composableEvent;
        this.capturedFirst = capturedFirst;
        this.capturedSecond = capturedSecond;
        this.changedBits = changedBits;
    }

    /**
     * Fixes the index at 3 and stores the modifier, colors and callback in the slot order the 3
     * branch casts them.
     */
    public ComposeLambdaWrapper(final app.modifier.Modifier2 modifier,
                         final app.ui.compose.ContextMenuColors contextMenuColors,
                         final Function1 slotCallback,
                         final int defaultFlags,
                         final int changedBits) {
        this.caseIndex = 3;
        this.capturedFirst = modifier;
        this.capturedSecond = contextMenuColors;
        this.capturedThird = slotCallback;
        this.changedBits = changedBits;
    }
}
