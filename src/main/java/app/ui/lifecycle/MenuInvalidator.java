/*
 * Runnable bound to a HostActivity: kind 0 invalidates the activity's menu, and any other kind
 * hands the activity to HostActivity.handleDeferredAction.
 */
package app.ui.lifecycle;

public final class MenuInvalidator implements Runnable {

    public final int kind;

    public final HostActivity activity;

    public MenuInvalidator(HostActivity hostActivity, int i) {
        kind = i;
        activity = hostActivity;
    }
    public void run() {
        switch (this.kind) {
            case 0:
                this.activity.invalidateMenu();
                return;
            default:
                HostActivity.handleDeferredAction(this.activity);
                return;
        }
    }
}
