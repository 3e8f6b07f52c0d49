/*
 * One Function2 class behind eight composable calls, picked by kindIdentifier. Six constructors
 * each fix a kind (1, 3, 4, 5, 6 or 7). The generic constructor takes the kind as a parameter and
 * is the only way to reach kinds 0 and 2. The Object fields labelSecondary, stateTertiary and
 * actionPrimary are untyped slots whose contents depend on the kind, so invoke casts each one back
 * by the layout its constructor used. Kinds 0, 6 and 7 call a composable directly and return Unit,
 * while kinds 1 to 5 return whatever their target returns.
 */
package app.ui;

import com.stripe.android.link.ui.SecondaryButtonKt;
import com.stripe.android.paymentsheet.ui.PaymentSheetScreenKt;
import com.stripe.android.paymentsheet.verticalmode.PaymentMethodVerticalLayoutInteractor;
import com.stripe.android.paymentsheet.verticalmode.PaymentMethodVerticalLayoutUIKt;
import com.stripe.android.paymentsheet.viewmodels.BaseSheetViewModel;
import com.stripe.android.ui.core.elements.BsbElement;
import com.stripe.android.ui.core.elements.BsbElementUIKt;
import com.stripe.android.uicore.elements.AddressTextFieldController;
import com.stripe.android.uicore.elements.AddressTextFieldUIKt;
import com.stripe.android.uicore.elements.IdentifierSpec;
import com.pelnetec.talnenia.diagnostics.DiagnosticsActivity;

import app.callbacks2.ScreenState;
import app.dispatch4.BoxLayouts;
import app.modifier.ContentHolder;
import app.modifier.Modifier2;
import composable.ComposableEvent;
import runtime.ComposeStates;
import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ScreenLambda implements Function2 {
    public final int kindIdentifier;
    public final Object labelSecondary;
    public final Object stateTertiary;
    public final boolean enabledValue;
    public final Object actionPrimary;
    public final int overridePrimary;
    public final int changedPrimary;

    /**
     * Kind 5 layout: controller in actionPrimary, modifier in labelSecondary, callback in
     * stateTertiary. As in every constructor except kind 7, the changed argument goes to
     * overridePrimary and defaults goes to changedPrimary, so read overridePrimary as the change
     * word and changedPrimary as the defaults.
     */
    public ScreenLambda(AddressTextFieldController addressTextFieldController, Modifier2 modifier, boolean enabled, Function0 callback, int changed, int defaults) {
        this.kindIdentifier = 5;
        this.actionPrimary = addressTextFieldController;
        this.labelSecondary = modifier;
        this.enabledValue = enabled;
        this.stateTertiary = callback;
        this.overridePrimary = changed;
        this.changedPrimary = defaults;
    }

    /**
     * Kind 4 layout: element in stateTertiary, identifier in actionPrimary, modifier in
     * labelSecondary.
     */
    public ScreenLambda(boolean enabled, BsbElement element, IdentifierSpec identifier, Modifier2 modifier, int changed, int defaults) {
        this.kindIdentifier = 4;
        this.enabledValue = enabled;
        this.stateTertiary = element;
        this.actionPrimary = identifier;
        this.labelSecondary = modifier;
        this.overridePrimary = changed;
        this.changedPrimary = defaults;
    }

    /**
     * Kind 3 layout: the saved-method action in labelSecondary, the first callback in
     * stateTertiary, the second in actionPrimary.
     */
    public ScreenLambda(boolean enabled, PaymentMethodVerticalLayoutInteractor.SavedPaymentMethodAction paymentMethodAction, Function0 callback, Function0 secondCallback, int changed, int defaults) {
        this.kindIdentifier = 3;
        this.enabledValue = enabled;
        this.labelSecondary = paymentMethodAction;
        this.stateTertiary = callback;
        this.actionPrimary = secondCallback;
        this.overridePrimary = changed;
        this.changedPrimary = defaults;
    }

    /**
     * Generic layout: first in stateTertiary, second in labelSecondary, content in actionPrimary.
     * Cases 0 and 2 read this layout, so the kind passed should be one of them. With any other
     * kind, the matching case casts these slots to types they may not hold.
     */
    public ScreenLambda(Object first, Object second, boolean enabled, Function2 content, int changed, int defaults, int kind) {
        this.kindIdentifier = kind;
        this.stateTertiary = first;
        this.labelSecondary = second;
        this.enabledValue = enabled;
        this.actionPrimary = content;
        this.overridePrimary = changed;
        this.changedPrimary = defaults;
    }

    /**
     * Kind 1 layout: modifier in labelSecondary, text in actionPrimary, callback in stateTertiary.
     */
    public ScreenLambda(Modifier2 modifier, boolean enabled, String text, Function0 callback, int changed, int defaults) {
        this.kindIdentifier = 1;
        this.labelSecondary = modifier;
        this.enabledValue = enabled;
        this.actionPrimary = text;
        this.stateTertiary = callback;
        this.overridePrimary = changed;
        this.changedPrimary = defaults;
    }

    /**
     * Kind 7 layout: activity in labelSecondary, text in actionPrimary, callback in stateTertiary.
     * Here overridePrimary holds the index rather than a change word, and this kind's change word
     * comes from a constant in invoke.
     */
    public ScreenLambda(DiagnosticsActivity diagnosticsActivity, int index, String text, boolean enabled, Function0 callback, int flags, int defaults) {
        this.kindIdentifier = 7;
        this.labelSecondary = diagnosticsActivity;
        this.overridePrimary = index;
        this.actionPrimary = text;
        this.enabledValue = enabled;
        this.stateTertiary = callback;
        this.changedPrimary = defaults;
    }

    /**
     * Kind 6 layout: modifier in labelSecondary, content holder in stateTertiary, children content
     * in actionPrimary.
     */
    public ScreenLambda(Modifier2 modifier, ContentHolder contentHolder, boolean enabled, ComposableEvent content, int changed, int defaults) {
        this.kindIdentifier = 6;
        this.labelSecondary = modifier;
        this.stateTertiary = contentHolder;
        this.enabledValue = enabled;
        this.actionPrimary = content;
        this.overridePrimary = changed;
        this.changedPrimary = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        // The slots are read once here and each case reinterprets them by its own layout; changed
        // is overridePrimary for every kind.
        int changed = this.overridePrimary;
        Object state = this.stateTertiary;
        Object label = this.labelSecondary;
        Object action = this.actionPrimary;
        int kind = this.kindIdentifier;
        switch (kind) {
            case 0: {
                // Kind 0 reads the generic layout as callback, modifier and content.
                Function0 callback = (Function0) state;
                Modifier2 modifier = (Modifier2) label;
                Function2 content = (Function2) action;
                Composer composer = (Composer) composerArg;
                ((Number) changedArg).intValue();
                // Bit 0 is ORed into the stored change word before updateChangedFlags, the same
                // rebuild kind 6 does; the incoming value is not consulted.
                int changedFlags = ComposeStates.updateChangedFlags(changed | 1);
                ClickableSlot.show(callback, modifier, this.enabledValue, content, composer, changedFlags, this.changedPrimary);
                return Unit.INSTANCE;
            }
            case 1: {
                Modifier2 modifier = (Modifier2) label;
                String text = (String) action;
                Function0 callback = (Function0) state;
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                // Kinds 1 to 5 pass both stored ints and the incoming flags straight to their
                // target and return its result, with no flag rebuild here.
                return SecondaryButtonKt.a(modifier, this.enabledValue, text, callback, this.overridePrimary, this.changedPrimary, composer, intValue);
            }
            case 2: {
                // Kind 2 also uses the generic layout, reading stateTertiary as a
                // BaseSheetViewModel and labelSecondary as a ScreenState.
                BaseSheetViewModel baseSheetViewModel = (BaseSheetViewModel) state;
                ScreenState prefsProvider = (ScreenState) label;
                Function2 rootView = (Function2) action;
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                return PaymentSheetScreenKt.t(baseSheetViewModel, prefsProvider, this.enabledValue, rootView, changed, this.changedPrimary, composer, intValue);
            }
            case 3: {
                PaymentMethodVerticalLayoutInteractor.SavedPaymentMethodAction addCardVerticalUi = (PaymentMethodVerticalLayoutInteractor.SavedPaymentMethodAction) label;
                // Both callbacks are Function0, and stateTertiary is passed before actionPrimary,
                // matching the constructor's first and second callback.
                Function0 firstCallback = (Function0) state;
                Function0 secondCallback = (Function0) action;
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                return PaymentMethodVerticalLayoutUIKt.a(this.enabledValue, addCardVerticalUi, firstCallback, secondCallback, changed, this.changedPrimary, composer, intValue);
            }
            case 4: {
                BsbElement callbackFunction = (BsbElement) state;
                IdentifierSpec teamsList = (IdentifierSpec) action;
                Modifier2 modifier = (Modifier2) label;
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                // The target takes enabled first, then element, identifier and modifier, an order
                // unlike the constructor's.
                return BsbElementUIKt.b(this.enabledValue, callbackFunction, teamsList, modifier, changed, this.changedPrimary, composer, intValue);
            }
            case 5: {
                AddressTextFieldController addressTextFieldController = (AddressTextFieldController) action;
                Modifier2 modifier = (Modifier2) label;
                Function0 callback = (Function0) state;
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                // The controller is read from actionPrimary and the callback from stateTertiary,
                // as the kind-5 constructor stored them.
                return AddressTextFieldUIKt.d(addressTextFieldController, modifier, this.enabledValue, callback, changed, this.changedPrimary, composer, intValue);
            }
            case 6: {
                Modifier2 modifier = (Modifier2) label;
                ContentHolder contentState = (ContentHolder) state;
                ComposableEvent children = (ComposableEvent) action;
                Composer composer = (Composer) composerArg;
                ((Number) changedArg).intValue();
                int changedFlags = ComposeStates.updateChangedFlags(changed | 1);
                // Kind 6 rebuilds the flags like kind 0 and hands the modifier, content holder,
                // enabled flag and children to BoxLayouts.box.
                BoxLayouts.box(modifier, contentState, this.enabledValue, children, composer, changedFlags, this.changedPrimary);
                return Unit.INSTANCE;
            }
            default: {
                // Kind 7 and any kind above 7 arrive here. Unless labelSecondary holds a
                // DiagnosticsActivity, the cast or the ExportButton call fails.
                DiagnosticsActivity diagnosticsActivity = (DiagnosticsActivity) label;
                String text = (String) action;
                Function0 callback = (Function0) state;
                Composer composer = (Composer) composerArg;
                ((Number) changedArg).intValue();
                int stateMarker = DiagnosticsActivity.stateMarker;
                // For this kind the change word is built from the constant 49, not from a stored
                // value.
                int changedFlags = ComposeStates.updateChangedFlags(49);
                // overridePrimary is passed as the index argument, as the kind-7 constructor
                // stored it.
                diagnosticsActivity.ExportButton(this.overridePrimary, text, this.enabledValue, callback, composer, changedFlags, this.changedPrimary);
                return Unit.INSTANCE;
            }
        }
    }
}
