/*
 * Function0 bound to a RemoveFromShelfDialog. Index 0 runs the dialog's confirm callback and any
 * other index runs its cancel callback.
 */
package app.store;

import app.trial.RemoveFromShelfDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DialogButtonAction implements Function0 {
    public final int index;
    public final RemoveFromShelfDialog dialog;
    public DialogButtonAction(RemoveFromShelfDialog dialog, int index) {
        this.index = index;
        this.dialog = dialog;
    }
    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                RemoveFromShelfDialog sheet = this.dialog;
                // The dialog is dismissed before its callback runs, so it is already closed even
                // if the callback throws.
                sheet.dismiss();
                sheet.getOnConfirm().invoke();
                return Unit.INSTANCE;
            default:
                RemoveFromShelfDialog sheetState = this.dialog;
                sheetState.dismiss();
                // Every index other than 0 takes this cancel path.
                sheetState.getOnCancel().invoke();
                return Unit.INSTANCE;
        }
    }
}
