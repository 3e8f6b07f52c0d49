/*
 * Fields are shared between the two uses and hold different types in each; each constructor fixes
 * $id and fills them, and invoke casts them back according to $id, so a field's name only fits the
 * editor case.
 */
package app.quote;

import com.stripe.android.link.onramp.ui.OnrampKYCRefreshScreenKt;
import com.stripe.android.uicore.elements.bottomsheet.StripeBottomSheetState;

import app.constants.ThemePalette;
import kotlinx.coroutines.CoroutineScope;
import runtime.ComposeStates;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.State;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// Two composable lambdas share this class: $id 0 draws the quote editor screen, 1 the Stripe KYC refresh screen.
public final class SheetContentLambda implements Function2 {
    /**
     * Selects the branch in invoke: the first constructor sets 0, the second 1.
     */
    public final int $id;
    public final Object $autoTheme;
    public final Object $sheetState;
    public final Object $card;
    public final Object $styleFor;
    public final Function0 $toggleAutoBehavior;
    public final Object $supported;
    public final Object $autoFill;
    public final Object $trailingAction;
    public final Function0 $closeLabel;

    /**
     * Builds the editor variant, storing each argument in its same-named field.
     */
    public SheetContentLambda(ThemePalette autoTheme, State sheetState, QuoteCardRenderer card, Function1 styleFor, Function0 toggleAutoBehavior, Function1 supported, Function1 autoFill, Function1 trailingAction, Function0 closeLabel, int flags) {
        this.$id = 0;
        this.$autoTheme = autoTheme;
        this.$sheetState = sheetState;
        this.$card = card;
        this.$styleFor = styleFor;
        this.$toggleAutoBehavior = toggleAutoBehavior;
        this.$supported = supported;
        this.$autoFill = autoFill;
        this.$trailingAction = trailingAction;
        this.$closeLabel = closeLabel;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.$id) {
            case 0: {
                ThemePalette themePalette = (ThemePalette) this.$autoTheme;
                State resultCallback = (State) this.$sheetState;
                QuoteCardRenderer quoteCardRenderer = (QuoteCardRenderer) this.$card;
                Function1 styleFor = (Function1) this.$styleFor;
                Function1 supported = (Function1) this.$supported;
                Function1 autoFill = (Function1) this.$autoFill;
                Function1 trailingAction = (Function1) this.$trailingAction;
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                // The editor call gets changed flags computed from a constant 1, not from the
                // incoming second argument, which is only unboxed.
                int updateChangedFlags = ComposeStates.updateChangedFlags(1);
                QuoteEditorUi.EditorScreen(themePalette, resultCallback, quoteCardRenderer, styleFor, this.$toggleAutoBehavior, supported, autoFill, trailingAction, this.$closeLabel, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
            // Any $id other than 0 lands here; only the second constructor produces one, so the
            // casts to scope, sheet state, four strings and a function match what it stored.
            default: {
                CoroutineScope coroutineScope = (CoroutineScope) this.$autoTheme;
                StripeBottomSheetState stripeBottomSheetState = (StripeBottomSheetState) this.$sheetState;
                String firstText = (String) this.$card;
                String secondText = (String) this.$styleFor;
                String thirdText = (String) this.$supported;
                String fourthText = (String) this.$autoFill;
                Function0 trailingAction = (Function0) this.$trailingAction;
                Composer composer2 = (Composer) obj;
                // Here the incoming changed flags are passed on unaltered, and the call's result
                // is returned as is rather than Unit.
                int changed = (Integer) obj2;
                // The two actions held in $toggleAutoBehavior and $closeLabel go before the four
                // strings, which keep the order of the constructor's text arguments.
                return OnrampKYCRefreshScreenKt.a(coroutineScope, stripeBottomSheetState, this.$toggleAutoBehavior, this.$closeLabel, firstText, secondText, thirdText, fourthText, trailingAction, composer2, changed);
            }
        }
    }

    /**
     * Packs the KYC screen arguments into editor-named fields: actions into $toggleAutoBehavior
     * and $closeLabel, texts into $card, $styleFor, $supported and $autoFill in that order.
     */
    public SheetContentLambda(CoroutineScope coroutineScope, StripeBottomSheetState stripeBottomSheetState, Function0 firstAction, Function0 secondAction, String firstText, String secondText, String thirdText, String fourthText, Function0 trailingAction) {
        this.$id = 1;
        this.$autoTheme = coroutineScope;
        this.$sheetState = stripeBottomSheetState;
        this.$toggleAutoBehavior = firstAction;
        this.$closeLabel = secondAction;
        this.$card = firstText;
        this.$styleFor = secondText;
        this.$supported = thirdText;
        this.$autoFill = fourthText;
        this.$trailingAction = trailingAction;
    }
}
