/*
 * Cancel listener that ends the controller's session when its dialog is cancelled; every value of
 * kind leads to the same cancelSession(true) call.
 */
package app.login;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final int kind;
    public final SessionLoginController controller;

    public DialogCancelListener(SessionLoginController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (kind) {
            case 0:
                controller.cancelSession(true);
                break;
            default:
                controller.cancelSession(true);
                break;
        }
    }
}
