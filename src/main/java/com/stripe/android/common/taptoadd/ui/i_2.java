/*
 * Bundles four captured objects and a mode number into one two-argument function, so a single
 * class can stand in for many different composable calls. Cases 0 through 7 each cast b to e back
 * to fixed types and forward them with the composer argument; any other mode takes the default
 * case, which builds a box-style layout node inline. Each constructor and its matching case must
 * agree on which slot holds which type, because the slots are plain Object. Most cases pass the
 * caller's int through unchanged, while cases 5, 6 and 7 pass values from
 * ComposeStates.changedFlags instead.
 */
package com.stripe.android.common.taptoadd.ui;

import shape.RecordFactoryD;

import graphics.BookRepository;

import com.stripe.android.link.LinkActivityViewModel;
import com.stripe.android.link.LinkScreenContentKt;
import com.stripe.android.link.ui.verification.VerificationViewState;
import com.stripe.android.link.ui.wallet.LinkInline2FASectionKt;
import com.stripe.android.link.ui.wallet.WalletScreenKt;
import com.stripe.android.link.ui.wallet.WalletUiState;
import com.stripe.android.model.ConsumerPaymentDetails;
import com.stripe.android.ui.core.elements.CvcController;
import com.stripe.android.uicore.SectionStyle;
import com.stripe.android.uicore.elements.OTPElement;
import com.stripe.android.uicore.elements.SectionUIKt;
import com.stripe.android.uicore.elements.TextFieldController;
import com.stripe.android.uicore.elements.bottomsheet.StripeBottomSheetState;

import g1.o_2;

import runtime.ComposeContext;
import runtime.ComposeRuntime;
import runtime.ComposeStates;
import runtime.Composer2;
import runtime.LocalValueMap;
import androidx.compose.runtime.State;
import runtime.RunSafelyContinuation;

import app.tts2.PlayerPalette;
import app.tts2.TtsPanelUi;

import app.store.Links;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import layout.ActiveDownload;
import s2.z0_2;

import app.modifier.Modifier2;

import sheet.SheetScope;

import scope.ContentScope;

import composable.ComposableEvent;

import redeem.RedeemBookScreenKt;

import slot.SlotContent;

/**
 * Composable lambda shared by several screens; {@link #a} selects which call {@link #invoke} makes.
 */
public final class i_2 implements Function2 {
    /**
     * Read only by invoke's switch: 0 to 7 pick a forwarding case, and any other value falls to
     * the default case that emits a layout node.
     */
    public final int a;
    /**
     * Slots b to e are untyped and their meaning depends on a; invoke casts each one back, so a
     * value placed in the wrong slot fails with ClassCastException when invoke runs, not when the
     * object is built.
     */
    public final Object b;
    public final Object c;
    public final Object d;
    public final Object e;

    /**
     * General constructor for the modes without a dedicated one (0, 1, 3, 4 and the default); the
     * arguments go into b, c, d and e in parameter order, and modeParam becomes a.
     */
    public i_2(Object firstParam, Object secondParam, Object thirdParam, Object fourthParam, int modeParam) {
        this.a = modeParam;
        this.b = firstParam;
        this.c = secondParam;
        this.d = thirdParam;
        this.e = fourthParam;
    }

    /**
     * Sets mode 7 and puts navigator in c and snackbarHostState in d, the reverse of parameter
     * order; case 7 reads them from the same slots, so the call still receives screenState,
     * snackbarHostState, navigator, onRedeemEvent.
     */
    public i_2(State screenState, Function0 snackbarHostState, Function1 navigator, Function0 onRedeemEvent, int modeParam) {
        this.a = 7;
        this.b = screenState;
        this.d = snackbarHostState;
        this.c = navigator;
        this.e = onRedeemEvent;
    }

    /**
     * Sets mode 6 and stores onPrevClick in c, onPlayClick in d and onNextClick in e; case 6 reads
     * the same slots, so Content receives play, next, prev in that order.
     */
    public i_2(Links externalLink, Function0 onPlayClick, Function0 onNextClick, Function0 onPrevClick, int modeParam) {
        this.a = 6;
        this.b = externalLink;
        this.d = onPlayClick;
        this.e = onNextClick;
        this.c = onPrevClick;
    }

    /**
     * Sets mode 5 with sheetScope in b and onSeekTo in d; case 5 passes onSeekTo first again,
     * matching this constructor's parameter order.
     */
    public i_2(Function0 onSeekTo, SheetScope sheetScope, PlayerPalette controller, ComposableEvent onRestartChapter, int modeParam) {
        this.a = 5;
        this.d = onSeekTo;
        this.b = sheetScope;
        this.c = controller;
        this.e = onRestartChapter;
    }

    /**
     * Sets mode 2 with callback in d and otpElement in e; case 2 passes e before d, which restores
     * the order modifier, view state, OTP element, callback.
     */
    public i_2(Modifier2 modifier, VerificationViewState viewState, OTPElement otpElement, Function0 callback) {
        this.a = 2;
        this.b = modifier;
        this.c = viewState;
        this.e = otpElement;
        this.d = callback;
    }

    /**
     * Casts the first argument to the composer type. Cases 0 to 4 and the default unbox the second
     * argument as the flags int, so a null there throws NullPointerException, while cases 5, 6 and
     * 7 never read it. Cases 0 to 4 return whatever their target returns; 5, 6, 7 and the default
     * return Unit.INSTANCE.
     */
    @Override
    public final Object invoke(Object composer, Object integer) {
        int transformedInt;
        o_2 composerObj;

        switch (this.a) {
            case 0:
                composerObj = (o_2) composer;
                transformedInt = (Integer) integer;
                TapToAddConfirmationInteractor.State state = (TapToAddConfirmationInteractor.State) this.b;
                ContentScope verticalArrangement = (ContentScope) this.c;
                Function0 onAddClick = (Function0) this.d;
                Function0 onCancelClick = (Function0) this.e;
                return TapToAddConfirmationScreenKt.a(state, verticalArrangement, onAddClick, onCancelClick, composerObj, transformedInt);
            case 1:
                LinkActivityViewModel onTopUpClick = (LinkActivityViewModel) this.b;
                StripeBottomSheetState bottomSheetState = (StripeBottomSheetState) this.c;
                State switchAccount = (State) this.d;
                State close = (State) this.e;
                composerObj = (o_2) composer;
                transformedInt = (Integer) integer;
                return LinkScreenContentKt.d(onTopUpClick, bottomSheetState, switchAccount, close, composerObj, transformedInt);
            case 2:
                composerObj = (o_2) composer;
                transformedInt = (Integer) integer;
                return LinkInline2FASectionKt.l((Modifier2) this.b, (VerificationViewState) this.c, (OTPElement) this.e, (Function0) this.d, composerObj, transformedInt);
            case 3:
                ConsumerPaymentDetails.Card card = (ConsumerPaymentDetails.Card) this.b;
                TextFieldController expiryMonthController = (TextFieldController) this.c;
                CvcController cvcController = (CvcController) this.d;
                WalletUiState walletUiState = (WalletUiState) this.e;
                composerObj = (o_2) composer;
                transformedInt = (Integer) integer;
                return WalletScreenKt.G(card, expiryMonthController, cvcController, walletUiState, composerObj, transformedInt);
            case 4:
                SectionStyle style = (SectionStyle) this.b;
                RecordFactoryD modifier = (RecordFactoryD) this.c;
                BookRepository header = (BookRepository) this.d;
                Function2 contentBuilder = (Function2) this.e;
                composerObj = (o_2) composer;
                transformedInt = (Integer) integer;
                return SectionUIKt.b(style, modifier, header, contentBuilder, composerObj, transformedInt);
            case 5:
                Function0 onSeekTo = (Function0) this.d;
                SheetScope sheetScope = (SheetScope) this.b;
                PlayerPalette controller = (PlayerPalette) this.c;
                ComposableEvent onRestartChapter = (ComposableEvent) this.e;
                composerObj = (o_2) composer;
                // The caller's int is not used here; the flags handed to AnimatedTtsSheet come
                // only from ComposeStates.changedFlags(3079).
                int sheetFlags = ComposeStates.changedFlags(3079);

                TtsPanelUi.AnimatedTtsSheet(onSeekTo, sheetScope, controller, onRestartChapter, composerObj, sheetFlags);
                Unit unit = Unit.INSTANCE;
                return unit;
            case 6:
                Links externalLink = (Links) this.b;
                composerObj = (o_2) composer;
                Function0 onPlayClick = (Function0) this.d;
                Function0 onNextClick = (Function0) this.e;
                Function0 onPrevClick = (Function0) this.c;
                // As in case 7, the flags come from changedFlags(1), not from the caller's int.
                int finalFlags = ComposeStates.changedFlags(1);

                app.util7.CssEscaper.Content(externalLink, onPlayClick, onNextClick, onPrevClick, composerObj, finalFlags);
                Unit unit6 = Unit.INSTANCE;
                return unit6;
            case 7:
                State screenState = (State) this.b;
                Function0 snackbarHostState = (Function0) this.d;
                Function1 navigator = (Function1) this.c;
                Function0 onRedeemEvent = (Function0) this.e;
                composerObj = (o_2) composer;
                // Fixed flags again; any change the caller reports through its int does not reach
                // RedeemBookScreen.
                int finalComposerFlags = ComposeStates.changedFlags(1);

                RedeemBookScreenKt.RedeemBookScreen(screenState, snackbarHostState, navigator, onRedeemEvent, composerObj, finalComposerFlags);
                Unit unit4 = Unit.INSTANCE;
                return unit4;
            default:
            {
                Modifier2 key = (Modifier2) this.b;
                ComposeContext transition = (ComposeContext) this.c;
                ComposableEvent item = (ComposableEvent) this.d;
                SlotContent content = (SlotContent) this.e;
                composerObj = (o_2) composer;
                transformedInt = (Integer) integer;
                // shouldRun gets bit 0 of the flags and whether the low two bits differ from 2.
                // Flags 3 give (1, true), while flags 2 or 6 give (0, false); when shouldRun
                // returns false the whole group is skipped and nothing below is emitted.
                if (!((Composer2) composerObj).shouldRun(transformedInt & 1, (transformedInt & 3) != 2)) {
                    ((Composer2) composerObj).skipGroup();
                } else {
                    // On the first pass the slot holds ComposeRuntime.empty, so an object built
                    // from transition is created and stored; later passes get the stored object
                    // back, and observeLayout sees the same instance each time.
                    Object localNoTransition = ((Composer2) composerObj).nextSlotValue();
                    RunSafelyContinuation composerInner = ComposeRuntime.empty;
                    if (localNoTransition == composerInner) {
                        localNoTransition = new com.stripe.android.ui.core.elements.j_2(transition, 7);
                        ((Composer2) composerObj).storeSlotValue(localNoTransition);
                    }
                    Modifier2 clipModifier = key;
                    // The remembered function is attached to key here, and the result is resolved
                    // against the composer a few lines down before it becomes the node's modifier.
                    Modifier2 animatedContent = ActiveDownload.observeLayout(clipModifier, (Function1) localNoTransition);
                    z0_2 outerMeasurePolicy = box.BoxLayout.measurePolicy(ui.Alignments.defaultAlignment, true);
                    int outerId = Long.hashCode(((Composer2) composerObj).keyHash);
                    LocalValueMap outerScope = ((Composer2) composerObj).localMap();
                    Modifier2 outerElement = ui.Modifiers.resolve((Composer2) composerObj, animatedContent);
                    node.UiNode.companion.getClass();
                    node.NodeFactory outerFactory = node.NodeSetters.factory;
                    ((Composer2) composerObj).beginNode();
                    if (((Composer2) composerObj).isInserting) {
                        ((Composer2) composerObj).buildNode(outerFactory);
                    } else {
                        ((Composer2) composerObj).reuseNode();
                    }
                    ComposeStates.setValue((Composer2) composerObj, outerMeasurePolicy, node.NodeSetters.setMeasurePolicy);
                    ComposeStates.setValue((Composer2) composerObj, outerScope, node.NodeSetters.setLocalMap);
                    ComposeStates.setHash((Composer2) composerObj, outerId, node.NodeSetters.setKeyHash);
                    ComposeStates.applyUpdate((Composer2) composerObj, node.NodeSetters.updateNode);
                    ComposeStates.setValue((Composer2) composerObj, outerElement, node.NodeSetters.setModifier);
                    // item is composed with flags 0 and before content, so it is emitted first
                    // inside the node.
                    item.invoke(composerObj, 0);
                    // Slots are read by position, so this second remembered value must keep its
                    // place after the first read and after item's call; moving it would hand a
                    // stored value to the wrong read.
                    Object alignedInner = ((Composer2) composerObj).nextSlotValue();
                    if (alignedInner == composerInner) {
                        alignedInner = new com.stripe.android.paymentsheet.paymentdatacollection.ach.e_2(transition, 22);
                        ((Composer2) composerObj).storeSlotValue(alignedInner);
                    }
                    Function0 innerContentProvider = (Function0) alignedInner;
                    // A fixed value, not derived from the caller's flags.
                    int innerContentProviderFlags = 6;

                    content.render(innerContentProvider, (Composer2) composerObj, innerContentProviderFlags);
                    boolean visibleFlag = true;
                    ((Composer2) composerObj).finishNode(visibleFlag);
                }
                Unit unit2 = Unit.INSTANCE;
                return unit2;
            }
        }
    }
}
