/*
 * Runs one action on a DeviceManagerActivity chosen by kind. Kind 0 signs the user out: it removes
 * the stored LoginUserId, clears MineFragment's current user, posts LogoutEvent and opens the
 * store. Kind 1 performs a click on the activity's enter button, and kind 2 or any other value
 * reloads the device list with CheckCause.RETRY.
 */
package app.login;

import app.tracing.CheckCause;
import app.booknote.MineFragment;
import app.epub.AppHelper;
import app.epub.ValueDispatcher;
import app.event.LogoutEvent;
import com.pelnetec.talnenia.ui.account.DeviceManagerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DeviceManagerCallback implements Function0 {

    public final int kind;
    public final DeviceManagerActivity activityRef;

    public DeviceManagerCallback(DeviceManagerActivity activity, int type) {
        this.kind = type;
        this.activityRef = activity;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // Both the stored id and the current user are cleared before LogoutEvent is
                // posted, so subscribers see the signed-out state.
                ValueDispatcher.getAppConfig().remove("LoginUserId");
                MineFragment.Companion.setCurrentUser(null);

                org.greenrobot.eventbus.EventBus.getDefault().post(new LogoutEvent());

                AppHelper.openStore(activityRef);
                break;
            case 1:
                activityRef.getEnterButton().performClick();
                break;
            // Case 2 and default are identical, so any kind above 1, or a negative one, retries
            // loading devices.
            case 2:
                activityRef.loadDevices(CheckCause.RETRY);
                break;
            default:
                activityRef.loadDevices(CheckCause.RETRY);
                break;
        }
        return Unit.INSTANCE;
    }
}
