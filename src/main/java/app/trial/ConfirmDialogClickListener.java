/*
 * Handles clicks on RemoveFromShelfDialog buttons. Index 0 runs the dialog's onConfirm callback
 * and any other index runs onCancel. In both cases the dialog is dismissed after the callback
 * returns.
 */
package app.trial;

import android.view.View;

public final class ConfirmDialogClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; only the value 0 means confirm.
     */
    public final int index;
    public final RemoveFromShelfDialog dialog;

    public ConfirmDialogClickListener(RemoveFromShelfDialog dialog, int index) {
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (index) {
            case 0:
                RemoveFromShelfDialog d = dialog;
                d.getOnConfirm().invoke();
                d.dismiss();
                return;
            default:
                RemoveFromShelfDialog d2 = dialog;
                d2.getOnCancel().invoke();
                d2.dismiss();
                return;
        }
    }
}
