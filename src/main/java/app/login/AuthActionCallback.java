/*
 * Runs one of two login actions on a shared AppStateHolder, chosen by kind. Kind 0 assembles a
 * SessionLoginController from the holder's host activity and loading dialog, giving it a second
 * instance of this class with kind 1 as its callback. Any other kind does the post-login steps:
 * store the account's user id, post LoginEvent, flush analytics, report success through the
 * holder's delegate, stop sync and finish the activity. invoke returns the new controller for kind
 * 0 and Unit otherwise.
 */
package app.login;

import app.dialog.LoadingDialog;
import app.epub.ValueDispatcher;
import app.event.LoginEvent;
import app.holder.AppStateHolder;
import analytics.Analytics;
import app.sync.SyncLauncher;
import app.tts4.BaseActivity;
import app.tts4.SdkInitializer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import org.greenrobot.eventbus.EventBus;

public final class AuthActionCallback implements Function0 {

    public final int kind;
    public final AppStateHolder context;

    public AuthActionCallback(AppStateHolder context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // The casts throw ClassCastException if host or provider has another type; a null
                // provider fails the check below with IllegalArgumentException.
                BaseActivity baseActivity = (BaseActivity) context.getHost();
                LoadingDialog progressDialog = (LoadingDialog) context.getProvider();
                if (progressDialog == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                // The kind 1 instance shares this holder, so when the controller invokes it the
                // default branch below runs against the same host and delegate.
                AuthActionCallback callback =
                        new AuthActionCallback(context, 1);
                return new SessionLoginController(
                        baseActivity, progressDialog, callback);

            default:
                baseActivity = (BaseActivity) context.getHost();
                Function1 result = (Function1) context.delegate;

                // Stored before LoginEvent is posted, so a subscriber that reads LoginUserId
                // already sees the new account's id.
                ValueDispatcher.getAppConfig()
                        .set("LoginUserId",
                                SdkInitializer.requireSdk()
                                              .getAccount().userId());

                EventBus.getDefault().post(new LoginEvent());
                Analytics.flush();

                result.invoke(Boolean.TRUE);
                // Sync is stopped and the activity finished only after the delegate has received
                // TRUE.
                SyncLauncher.INSTANCE.stopSync(baseActivity, false);
                baseActivity.finish();
        }
        return Unit.INSTANCE;
    }
}
