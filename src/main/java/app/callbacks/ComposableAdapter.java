/*
 * Two-argument composable callback that replays one stored call. kind selects one of fourteen
 * targets, and each target gets the two captured objects, the boolean flag and the stored changed
 * bits, together with the composer and changed value given at invoke. The three constructors
 * differ only in parameter order and set the same five fields, so a caller can pass arguments in
 * the order that suits it. Because the captured objects are typed Object, kind and their runtime
 * types must agree or invoke fails with ClassCastException.
 */
package app.callbacks;

import android.content.Context;

import com.stripe.android.common.nfcscan.NfcScanningAction;
import com.stripe.android.common.taptoadd.TapToAddCardDetailsAction;
import com.stripe.android.link.ui.verification.VerificationBodyKt;
import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.addresselement.AutocompleteAppearanceContext;
import com.stripe.android.paymentsheet.ui.PrimaryButtonNewKt;
import com.stripe.android.paymentsheet.ui.PrimaryButtonProcessingState;
import com.stripe.android.paymentsheet.ui.UpdatePaymentMethodInteractor;
import com.stripe.android.paymentsheet.ui.UpdatePaymentMethodUIKt;
import com.stripe.android.paymentsheet.verticalmode.PaymentMethodRowButtonKt;
import com.stripe.android.ui.core.elements.CardScanAction;
import com.stripe.android.uicore.elements.InlineAddressPredictionsUIKt;
import com.stripe.android.uicore.elements.SelectorKt;
import com.stripe.android.uicore.elements.TextFieldIcon;
import com.stripe.android.uicore.elements.TextFieldUIKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComposableAdapter implements Function2 {
    /**
     * Values 0 to 12 each pick their own branch in invoke, and any other value falls through to
     * the dropdown branch.
     */
    public final int kind;
    /**
     * Cast at invoke to the type that kind expects, for example a String for kind 4 or an Integer
     * for kind 11.
     */
    public final Object first;
    public final boolean flag;
    public final Object second;
    /**
     * Passed through to the target. Kinds 0 and 1 OR in 1 and pass the result through g1.i_2.J
     * first, while the other kinds pass the bits unchanged.
     */
    public final int changedBits;

    /**
     * Argument order is first, second, flag.
     */
    public ComposableAdapter(Object first, Object second, boolean flag, int changedBits, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.flag = flag;
        this.changedBits = changedBits;
    }

    /**
     * Argument order is first, flag, second.
     */
    public ComposableAdapter(Object first, boolean flag, Object second, int changedBits, int kind) {
        this.kind = kind;
        this.first = first;
        this.flag = flag;
        this.second = second;
        this.changedBits = changedBits;
    }

    /**
     * Argument order is flag, first, second.
     */
    public ComposableAdapter(boolean flag, Object first, Object second, int changedBits, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.first = first;
        this.second = second;
        this.changedBits = changedBits;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            // Kinds 0 and 1 only cast the changed argument to Integer and ignore its value, and
            // they return Unit themselves. Later kinds unbox it with intValue and return whatever
            // their target returns.
            case 0:
                androidx.compose.ui.Modifier modifier2 = (androidx.compose.ui.Modifier) this.first;
                Function0 function0 = (Function0) this.second;
                g1.o_2 composer = (g1.o_2) composerArg;
                ((Integer) changedArg).getClass();
                // The target takes the composer before the action and the modifier, and the flag
                // last.
                c9.a_2.h(g1.i_2.J(this.changedBits | 1), composer, function0, modifier2, this.flag);
                return Unit.INSTANCE;
            case 1:
                // Here first must be a q3.j_2 and second a ConflictOwner, and the flag leads the
                // argument list.
                q3.j_2 direction = (q3.j_2) this.first;
                ConflictOwner conflictOwner = (ConflictOwner) this.second;
                g1.o_2 composer2 = (g1.o_2) composerArg;
                ((Integer) changedArg).getClass();
                d9.b_2.a(this.flag, direction, conflictOwner, composer2, g1.i_2.J(this.changedBits | 1));
                return Unit.INSTANCE;
            case 2:
                NfcScanningAction nfcScanningAction = (NfcScanningAction) this.first;
                Function1 function1 = (Function1) this.second;
                // From kind 2 on, a null changed argument throws NullPointerException when it is
                // unboxed.
                return NfcScanningAction.b(nfcScanningAction, this.flag, function1, this.changedBits, (g1.o_2) composerArg, ((Integer) changedArg).intValue());
            case 3:
                TapToAddCardDetailsAction tapToAddCardDetailsAction = (TapToAddCardDetailsAction) this.first;
                Function1 function12 = (Function1) this.second;
                return TapToAddCardDetailsAction.b(tapToAddCardDetailsAction, this.flag, function12, this.changedBits, (g1.o_2) composerArg, ((Integer) changedArg).intValue());
            case 4:
                String str = (String) this.first;
                Function0 function02 = (Function0) this.second;
                return VerificationBodyKt.i(str, this.flag, function02, this.changedBits, (g1.o_2) composerArg, ((Integer) changedArg).intValue());
            case 5:
                AutocompleteAppearanceContext.Link link = (AutocompleteAppearanceContext.Link) this.first;
                Function0 function03 = (Function0) this.second;
                return AutocompleteAppearanceContext.Link.d(link, this.flag, function03, this.changedBits, (g1.o_2) composerArg, ((Integer) changedArg).intValue());
            case 6:
                AutocompleteAppearanceContext.PaymentElement paymentElement = (AutocompleteAppearanceContext.PaymentElement) this.first;
                Function0 function04 = (Function0) this.second;
                return AutocompleteAppearanceContext.PaymentElement.i(paymentElement, this.flag, function04, this.changedBits, (g1.o_2) composerArg, ((Integer) changedArg).intValue());
            case 7:
                PrimaryButtonProcessingState primaryButtonProcessingState = (PrimaryButtonProcessingState) this.first;
                Function3 function3 = (Function3) this.second;
                return PrimaryButtonNewKt.l(primaryButtonProcessingState, this.flag, function3, this.changedBits, (g1.o_2) composerArg, ((Integer) changedArg).intValue());
            case 8:
                UpdatePaymentMethodInteractor updatePaymentMethodInteractor = (UpdatePaymentMethodInteractor) this.first;
                Context context = (Context) this.second;
                return UpdatePaymentMethodUIKt.r(updatePaymentMethodInteractor, this.flag, context, this.changedBits, (g1.o_2) composerArg, ((Integer) changedArg).intValue());
            case 9:
                PaymentSheet.Appearance.Embedded embedded = (PaymentSheet.Appearance.Embedded) this.first;
                String paymentMethodCode = (String) this.second;
                // Kind 9 is the only branch that places the flag after both captured objects and
                // takes two non-function values.
                return PaymentMethodRowButtonKt.o(embedded, paymentMethodCode, this.flag, this.changedBits, (g1.o_2) composerArg, ((Integer) changedArg).intValue());
            case 10:
                CardScanAction cardScanAction = (CardScanAction) this.first;
                Function1 function13 = (Function1) this.second;
                return CardScanAction.c(cardScanAction, this.flag, function13, this.changedBits, (g1.o_2) composerArg, ((Integer) changedArg).intValue());
            case 11:
                Integer num = (Integer) this.first;
                Function0 function05 = (Function0) this.second;
                // Kind 11 puts the flag first. Its Integer may be null, since the cast accepts
                // null.
                return InlineAddressPredictionsUIKt.d(this.flag, num, function05, this.changedBits, (g1.o_2) composerArg, ((Integer) changedArg).intValue());
            case 12:
                TextFieldIcon.Selector.Item item = (TextFieldIcon.Selector.Item) this.first;
                Function1 function14 = (Function1) this.second;
                return SelectorKt.g(item, this.flag, function14, this.changedBits, (g1.o_2) composerArg, ((Integer) changedArg).intValue());
            // An out-of-range kind ends up here, so it fails with ClassCastException unless first
            // really is a TextFieldIcon.Dropdown.
            default:
                TextFieldIcon.Dropdown dropdown = (TextFieldIcon.Dropdown) this.first;
                Function1 function15 = (Function1) this.second;
                return TextFieldUIKt.B(dropdown, this.flag, function15, this.changedBits, (g1.o_2) composerArg, ((Integer) changedArg).intValue());
        }
    }
}
