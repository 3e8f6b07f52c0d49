/*
 * No-argument action on a ConflictOwner, chosen by kind. Kind 0 reports whether it is not
 * disabled. Kind 1 selects the whole text and pushes the new value. Any other kind runs the
 * optional onAction callback.
 */
package app.callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TextFieldAction implements Function0 {
    public final int kind;
    public final ConflictOwner state;

    public TextFieldAction(ConflictOwner conflictOwner, int kind) {
        this.kind = kind;
        this.state = conflictOwner;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Boolean.valueOf(!this.state.disabled);
            case 1:
                ConflictOwner conflictOwner = this.state;
                // Selects the whole text
                k3.x_2 selectedValue = ConflictOwner.createValue(conflictOwner.getValue().a, f3.j0_2.b(0, conflictOwner.getValue().a.b.length()));
                // onValueChange receives the new value first. Then selectionRange and lastValue
                // take the same selection, and updateState(true) runs last.
                conflictOwner.onValueChange.invoke(selectedValue);
                long selection = selectedValue.b;
                conflictOwner.selectionRange = new f3.s0_2(selection);
                // Only the selection part of lastValue is replaced, using the selection taken from
                // the new value.
                conflictOwner.lastValue = k3.x_2.a(conflictOwner.lastValue, null, selection, 5);
                conflictOwner.updateState(true);
                break;
            default:
                Function0 function0 = this.state.onAction;
                // A null onAction does nothing, and Unit is still returned.
                if (function0 != null) {
                    function0.invoke();
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
