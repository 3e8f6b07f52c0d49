/*
 * Click actions for a ConflictDialog, selected by actionId: continue (id 0) or plain close (any
 * other id). Both return Unit.
 */
package app.store;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PopupDismissAction implements Function0 {
    public final int actionId;
    public final ConflictDialog popup;

    public PopupDismissAction(ConflictDialog conflictDialog, int actionId) {
        this.actionId = actionId;
        this.popup = conflictDialog;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unit;
        switch (this.actionId) {
            case 0:
                ConflictDialog conflictDialog = this.popup;
                // The dismissed check makes continue act at most once. A second tap after
                // dismissal leaves continuePending unchanged and does not dismiss again.
                if (!conflictDialog.getDismissed()) {
                    conflictDialog.setDismissed(true);
                    conflictDialog.setContinuePending(true);
                    conflictDialog.dismiss();
                }
                unit = Unit.INSTANCE;
                break;
            default:
                // Closes unconditionally and never sets continuePending. A dialog closed this way
                // therefore stays distinguishable from one closed by continue.
                ConflictDialog conflictDialog2 = this.popup;
                conflictDialog2.setDismissed(true);
                conflictDialog2.dismiss();
                unit = Unit.INSTANCE;
                break;
        }
        return unit;
    }
}
