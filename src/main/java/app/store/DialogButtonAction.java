package app.store;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Index 0 runs the confirm path and any other index the cancel path; both dismiss the sheet first.
 */
public final class DialogButtonAction implements Function0 {
    public final int index;
    public final SheetState dialog;
    public DialogButtonAction(SheetState dialog, int index) {
        this.index = index;
        this.dialog = dialog;
    }
    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                SheetState sheet = this.dialog;
                // Dismissing before the callback means the callback always finds the sheet already
                // closed.
                sheet.dismiss();
                sheet.onConfirm.invoke();
                return Unit.INSTANCE;
            default:
                SheetState sheetState = this.dialog;
                sheetState.dismiss();
                sheetState.onCancel.invoke();
                return Unit.INSTANCE;
        }
    }
}
