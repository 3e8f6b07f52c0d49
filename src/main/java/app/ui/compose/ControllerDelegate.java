/*
 * Stores the arguments of one composable call and replays them when invoked with a composer and a
 * change value. caseIndex picks the target: an action button, a payment-method row, or one of
 * eleven form-field controllers. The four Object fields are untyped slots whose meaning changes
 * per case. invoke casts them back to the types its branch expects, so the constructor arguments
 * must match the branch chosen by caseIndex.
 */
package app.ui.compose;

import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.verticalmode.PaymentMethodRowButtonKt;
import com.stripe.android.ui.core.elements.CardDetailsController;
import com.stripe.android.ui.core.elements.CardPillController;
import com.stripe.android.ui.core.elements.DefaultCardNumberController;
import com.stripe.android.uicore.elements.AddressController;
import com.stripe.android.uicore.elements.AddressTextFieldController;
import com.stripe.android.uicore.elements.AutocompleteAddressController;
import com.stripe.android.uicore.elements.CheckboxFieldController;
import com.stripe.android.uicore.elements.DropdownFieldController;
import com.stripe.android.uicore.elements.IdentifierSpec;
import com.stripe.android.uicore.elements.PhoneNumberController;
import com.stripe.android.uicore.elements.RowController;
import com.stripe.android.uicore.elements.SectionFieldElement;
import com.stripe.android.uicore.elements.SimpleTextFieldController;

import app.dispatch4.FileKey;
import app.modifier.Modifier2;

import app.runtime.ComposeStates;
import androidx.compose.runtime.Composer;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Implements Function2 so it can be handed to a composer as a restart or content block that takes
 * (composer, changed).
 */
public final class ControllerDelegate implements Function2 {
    /**
     * Values 0 to 11 select a matching branch; any other value, negative ones included, falls to
     * the SimpleTextFieldController branch.
     */
    public final int caseIndex;
    /**
     * Holds a String label in case 0, a FileKey in case 1, and the controller itself in cases 2
     * and up.
     */
    public final Object controller;
    public final boolean interactive;
    /**
     * Holds ContextMenuColors in case 0, the FlatWithCheckmark row style in case 1, and a
     * SectionFieldElement otherwise.
     */
    public final Object section;
    public final Modifier2 modifier;
    /**
     * Holds a Function3 content lambda in cases 0 and 1, and a Set of hidden identifiers
     * otherwise.
     */
    public final Object options;
    /**
     * Holds a Function0 click handler in case 0, the trailing Function3 content in case 1, and an
     * IdentifierSpec otherwise.
     */
    public final Object callback;
    /**
     * Case 0 ORs this with 1 and runs it through updateChangedFlags. The other cases pass it
     * unchanged as the target's own int argument, ahead of the composer.
     */
    public final int flags;

    /**
     * Always builds case 1. content goes into options, rowStyle into section and trailingContent
     * into callback, matching the casts in that branch.
     */
    public ControllerDelegate(boolean interactive, FileKey fileKey, Function3 content, Modifier2 modifier2, PaymentSheet.Appearance.Embedded.RowStyle.FlatWithCheckmark rowStyle, Function3 trailingContent, int flags) {
        this.caseIndex = 1;
        this.interactive = interactive;
        this.controller = fileKey;
        this.options = content;
        this.modifier = modifier2;
        this.section = rowStyle;
        this.callback = trailingContent;
        this.flags = flags;
    }

    /**
     * The caller must pair caseIndex with arguments of the types its branch casts to. A mismatch
     * throws ClassCastException only when invoke runs, not here.
     */
    public ControllerDelegate(Object controller, boolean interactive, Object section, Modifier2 modifier, Object options, Object callback, int flags, int caseIndex) {
        this.caseIndex = caseIndex;
        this.controller = controller;
        this.interactive = interactive;
        this.section = section;
        this.modifier = modifier;
        this.options = options;
        this.callback = callback;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.caseIndex) {
            case 0: {
                String label = (String) this.controller;
                ContextMenuColors colors = (ContextMenuColors) this.section;
                Function3 content = (Function3) this.options;
                Function0 onClick = (Function0) this.callback;
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).getClass();
                // The change value comes from the stored flags with bit 0 set, so it is the same
                // on every replay regardless of changedArg.
                int changed = ComposeStates.updateChangedFlags(this.flags | 1);
                // ActionButton's result is not used, so this branch returns Unit. Every other
                // branch returns whatever its target returns.
                ComponentsKt.ActionButton(label, this.interactive, colors, modifier, content, onClick, composer, changed);
                return Unit.INSTANCE;
            }
            case 1: {
                FileKey state = (FileKey) this.controller;
                Function3 content = (Function3) this.options;
                PaymentSheet.Appearance.Embedded.RowStyle.FlatWithCheckmark rowStyle = (PaymentSheet.Appearance.Embedded.RowStyle.FlatWithCheckmark) this.section;
                Function3 trailingContent = (Function3) this.callback;
                Composer composer = (Composer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                // The stored flags and the received change value travel as separate arguments:
                // flags before the composer, changed after it.
                return PaymentMethodRowButtonKt.k(this.interactive, state, content, modifier, rowStyle, trailingContent, this.flags, composer, changed);
            }
            case 2: {
                CardDetailsController controller = (CardDetailsController) this.controller;
                SectionFieldElement field = (SectionFieldElement) this.section;
                Set hiddenIdentifiers = (Set) this.options;
                IdentifierSpec indexSpec = (IdentifierSpec) this.callback;
                Composer composer = (Composer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                // Cases 2 to 11 and the default share one argument order: controller, interactive,
                // field, modifier, hidden set, IdentifierSpec, flags, composer, changed. Only the
                // target function differs.
                return CardDetailsController.a(controller, this.interactive, field, modifier, hiddenIdentifiers, indexSpec, this.flags, composer, changed);
            }
            case 3: {
                CardPillController pill = (CardPillController) this.controller;
                SectionFieldElement spec = (SectionFieldElement) this.section;
                Set hiddenIdentifiers = (Set) this.options;
                IdentifierSpec indexSpec = (IdentifierSpec) this.callback;
                Composer composer = (Composer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                return CardPillController.a(pill, this.interactive, spec, modifier, hiddenIdentifiers, indexSpec, this.flags, composer, changed);
            }
            case 4: {
                DefaultCardNumberController element = (DefaultCardNumberController) this.controller;
                SectionFieldElement spec = (SectionFieldElement) this.section;
                Set hiddenIdentifiers = (Set) this.options;
                IdentifierSpec indexSpec = (IdentifierSpec) this.callback;
                Composer composer = (Composer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                return DefaultCardNumberController.b(element, this.interactive, spec, modifier, hiddenIdentifiers, indexSpec, this.flags, composer, changed);
            }
            case 5: {
                AddressController controller = (AddressController) this.controller;
                SectionFieldElement field = (SectionFieldElement) this.section;
                Set hiddenIdentifiers = (Set) this.options;
                IdentifierSpec indexSpec = (IdentifierSpec) this.callback;
                Composer composer = (Composer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                // The static target receives the controller as an argument rather than being
                // called on it, so a null controller reaches the target as is.
                return AddressController.a(controller, this.interactive, field, modifier, hiddenIdentifiers, indexSpec, this.flags, composer, changed);
            }
            case 6: {
                AddressTextFieldController element = (AddressTextFieldController) this.controller;
                SectionFieldElement field = (SectionFieldElement) this.section;
                Set hiddenIdentifiers = (Set) this.options;
                IdentifierSpec indexSpec = (IdentifierSpec) this.callback;
                Composer composer = (Composer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                return AddressTextFieldController.b(element, this.interactive, field, modifier, hiddenIdentifiers, indexSpec, this.flags, composer, changed);
            }
            case 7: {
                AutocompleteAddressController controller = (AutocompleteAddressController) this.controller;
                SectionFieldElement element = (SectionFieldElement) this.section;
                Set hiddenIdentifiers = (Set) this.options;
                IdentifierSpec indexSpec = (IdentifierSpec) this.callback;
                Composer composer = (Composer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                return AutocompleteAddressController.i(controller, this.interactive, element, modifier, hiddenIdentifiers, indexSpec, this.flags, composer, changed);
            }
            case 8: {
                CheckboxFieldController ctrl = (CheckboxFieldController) this.controller;
                SectionFieldElement spec = (SectionFieldElement) this.section;
                Set hiddenIds = (Set) this.options;
                IdentifierSpec indexSpec = (IdentifierSpec) this.callback;
                Composer composer = (Composer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                // The hidden identifier set is passed as the stored reference, so later changes to
                // that set are seen on the next replay.
                return CheckboxFieldController.a(ctrl, this.interactive, spec, modifier, hiddenIds, indexSpec, this.flags, composer, changed);
            }
            case 9: {
                DropdownFieldController ctrl = (DropdownFieldController) this.controller;
                SectionFieldElement spec = (SectionFieldElement) this.section;
                Set hiddenIds = (Set) this.options;
                IdentifierSpec indexSpec = (IdentifierSpec) this.callback;
                Composer composer = (Composer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                return DropdownFieldController.c(ctrl, this.interactive, spec, modifier, hiddenIds, indexSpec, this.flags, composer, changed);
            }
            case 10: {
                PhoneNumberController controller = (PhoneNumberController) this.controller;
                SectionFieldElement field = (SectionFieldElement) this.section;
                Set hiddenIdentifiers = (Set) this.options;
                IdentifierSpec indexSpec = (IdentifierSpec) this.callback;
                Composer composer = (Composer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                return PhoneNumberController.d(controller, this.interactive, field, modifier, hiddenIdentifiers, indexSpec, this.flags, composer, changed);
            }
            case 11: {
                RowController rowCtrl = (RowController) this.controller;
                SectionFieldElement field = (SectionFieldElement) this.section;
                Set hiddenIdentifiers = (Set) this.options;
                IdentifierSpec indexSpec = (IdentifierSpec) this.callback;
                Composer composer = (Composer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                return RowController.a(rowCtrl, this.interactive, field, modifier, hiddenIdentifiers, indexSpec, this.flags, composer, changed);
            }
            // Reached for caseIndex 12 and above and for negatives, so any unknown index is
            // treated as a SimpleTextFieldController call.
            default: {
                SimpleTextFieldController ctrl = (SimpleTextFieldController) this.controller;
                SectionFieldElement element = (SectionFieldElement) this.section;
                Set hiddenIds = (Set) this.options;
                IdentifierSpec indexSpec = (IdentifierSpec) this.callback;
                Composer composer = (Composer) composerArg;
                int changed = ((Integer) changedArg).intValue();
                return SimpleTextFieldController.d(ctrl, this.interactive, element, modifier, hiddenIds, indexSpec, this.flags, composer, changed);
            }
        }
    }
}
