/*
 * Function2 that, on its composing branch, opens one node built with a fixed measure policy and
 * modifier. It then calls TtsInfoCard, h0.c_2.e, TtsSpacerColumn, TtsPreparingStatus and
 * TtsFullPlayerControls in that order, feeding them the captured strings, the PlayerPalette, the
 * callbacks and fields of the TtsPlayerUiState. Four more callbacks are built from the shared
 * scope state only when the composer holds none yet, and are reused afterwards. When the P check
 * fails, S runs instead and none of these calls happen.
 */
package app.tts2;

import g1.s1_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class PlayerScreenLambda implements Function2 {
    public final String title;
    public final String subtitle;
    public final String label;
    public final PlayerPalette state;
    public final TtsPlayerUiState uiState;
    public final Function0 onOpen;
    public final Function0 onClose;
    public final Function0 onRetry;
    public final Function0 onDismiss;
    public final Function0 onConfirm;
    public final androidx.compose.runtime.MutableState scope;

    public PlayerScreenLambda(String title, String subtitle, String label, PlayerPalette state, TtsPlayerUiState uiState, Function0 onOpen, Function0 onClose, Function0 onRetry, Function0 onDismiss, Function0 onConfirm, androidx.compose.runtime.MutableState scope) {
        this.title = title;
        this.subtitle = subtitle;
        this.label = label;
        this.state = state;
        this.uiState = uiState;
        this.onOpen = onOpen;
        this.onClose = onClose;
        this.onRetry = onRetry;
        this.onDismiss = onDismiss;
        this.onConfirm = onConfirm;
        this.scope = scope;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        g1.o_2 composer = (g1.o_2) composerArg;
        int changed = ((Integer) changedArg).intValue();
        // shouldCompose is false only when the two low bits of changed equal 2. So changed 2 or 6
        // gives false, while 0, 1 and 3 give true. forceBit keeps just the lowest bit.
        boolean shouldCompose = (changed & 3) != 2;
        int forceBit = changed & 1;
        g1.t_2 composerImpl = (g1.t_2) composer;
        if (composerImpl.P(forceBit, shouldCompose)) {
            u1.n_2 baseModifier = u1.n_2.a;
            androidx.compose.ui.Modifier rowModifier = androidx.compose.foundation.layout.b_2.d(baseModifier, 1.0f);
            u1.g_2 alignment = u1.c_2.n;
            h0.v_2 measurePolicy = h0.u_2.a(h0.i_2.c, alignment, composerImpl, 48);
            int keyHash = Long.hashCode(composerImpl.T);
            s1_2 locals = composerImpl.m();
            androidx.compose.ui.Modifier materializedModifier = u1.a_2.c(composerImpl, rowModifier);
            u2.h_2.r0.getClass();
            u2.f_2 nodeFactory = u2.g_2.b;
            composerImpl.c0();
            if (composerImpl.S) {
                composerImpl.l(nodeFactory);
            } else {
                composerImpl.m0();
            }
            g1.i_2.G(composerImpl, measurePolicy, u2.g_2.f);
            g1.i_2.G(composerImpl, locals, u2.g_2.e);
            g1.i_2.w(composerImpl, keyHash, u2.g_2.g);
            g1.i_2.C(composerImpl, u2.g_2.h);
            g1.i_2.G(composerImpl, materializedModifier, u2.g_2.d);
            // isEnabled, isVisible and isSelected go to the card. progressFraction, isLoading,
            // isAiRoute, sourceUnavailableMessage, isPlaying and the two chapter flags go to the
            // later calls.
            TtsPlayerUiState ttsPlayerUiState = this.uiState;
            boolean isEnabled = ttsPlayerUiState.isEnabled;
            boolean isVisible = ttsPlayerUiState.isVisible;
            boolean isSelected = ttsPlayerUiState.isSelected;
            Object cachedFirst = composerImpl.M();
            androidx.compose.runtime.MutableState scopeState = this.scope;
            g1.f_2 emptySlot = g1.n_2.a;
            // A callback is built only when M returns the shared emptySlot marker, and it is then
            // passed to j0. On later passes M returns the stored object, which is reused, so its
            // binding to scopeState and index 9 stays fixed. The same pattern repeats below for
            // indices 10, 11 and 12.
            if (cachedFirst == emptySlot) {
                cachedFirst = new com.stripe.android.paymentsheet.paymentdatacollection.ach.e_2(scopeState, 9);
                composerImpl.j0(cachedFirst);
            }
            Function0 firstCardAction = (Function0) cachedFirst;
            Object cachedSecond = composerImpl.M();
            if (cachedSecond == emptySlot) {
                cachedSecond = new com.stripe.android.paymentsheet.paymentdatacollection.ach.e_2(scopeState, 10);
                composerImpl.j0(cachedSecond);
            }
            Function0 secondCardAction = (Function0) cachedSecond;
            Object cachedThird = composerImpl.M();
            if (cachedThird == emptySlot) {
                cachedThird = new com.stripe.android.paymentsheet.paymentdatacollection.ach.e_2(scopeState, 11);
                composerImpl.j0(cachedThird);
            }
            Function0 openAction = this.onOpen;
            String titleText = this.title;
            String subtitleText = this.subtitle;
            String labelText = this.label;
            PlayerPalette playerPalette = this.state;
            // The card receives the three cached callbacks in index order 9, 10, 11, then onOpen
            // last. The int is a fixed constant, not taken from changed.
            TtsPanelUi.TtsInfoCard(titleText, subtitleText, labelText, playerPalette, isEnabled, isVisible, isSelected, firstCardAction, secondCardAction, (Function0) cachedThird, openAction, composerImpl, 918552576);
            h0.c_2.e(composerImpl, androidx.compose.foundation.layout.b_2.e(baseModifier, 16));
            TtsPanelUi.TtsSpacerColumn(ttsPlayerUiState.progressFraction, playerPalette, composerImpl, 0);
            TtsPanelUi.TtsPreparingStatus(ttsPlayerUiState.isLoading, ttsPlayerUiState.isAiRoute, playerPalette, ttsPlayerUiState.sourceUnavailableMessage, composerImpl, 0);
            boolean isPlaying = ttsPlayerUiState.isPlaying;
            boolean isLoading = ttsPlayerUiState.isLoading;
            boolean hasPreviousChapter = ttsPlayerUiState.hasPreviousChapter;
            boolean hasNextChapter = ttsPlayerUiState.hasNextChapter;
            Object cachedControls = composerImpl.M();
            if (cachedControls == emptySlot) {
                cachedControls = new com.stripe.android.paymentsheet.paymentdatacollection.ach.e_2(scopeState, 12);
                composerImpl.j0(cachedControls);
            }
            // The booleans go in the order isPlaying, isLoading, hasPreviousChapter,
            // hasNextChapter. onClose, onRetry, onDismiss and onConfirm fill the first four
            // callback slots, and the cached index-12 callback fills the fifth.
            TtsPanelUi.TtsFullPlayerControls(isPlaying, isLoading, hasPreviousChapter, hasNextChapter, playerPalette, this.onClose, this.onRetry, this.onDismiss, this.onConfirm, (Function0) cachedControls, composerImpl, 805306368);
            // Runs only on the composing branch, after every child call.
            composerImpl.q(true);
        } else {
            // Reached when P returns false; none of the child functions are called.
            composerImpl.S();
        }
        return Unit.INSTANCE;
    }
}
