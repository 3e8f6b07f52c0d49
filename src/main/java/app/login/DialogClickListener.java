/*
 * Click listener whose action is chosen by kind, not by which button was pressed: 0 restarts the
 * controller's device check with CheckCause.RETRY, and any other value cancels the session with
 * cancelSession(true).
 */
package app.login;

import android.content.DialogInterface;
import app.tracing.CheckCause;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final SessionLoginController controller;

    public DialogClickListener(SessionLoginController owner, int kind) {
        this.kind = kind;
        this.controller = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                controller.startDeviceCheck(CheckCause.RETRY);
                break;
            default:
                controller.cancelSession(true);
                break;
        }
    }
}
