/*
 * Reacts to account-manager updates by re-running a reporter for each stored target name, no
 * matter which accounts actually changed. A failure for one target is caught and logged as a
 * storage-failure stage log. The loop then moves on, so one failing target does not stop the rest.
 */
package app.sso;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;

import java.util.List;

import app.entity.AuthErrorReason;

import kotlin.Unit;

public final class AccountWatchListener implements OnAccountsUpdateListener {
    public final List accounts;
    public final AccountVisibilitySync callbacks;

    public AccountWatchListener(List accounts, AccountVisibilitySync callbacks) {
        this.accounts = accounts;
        this.callbacks = callbacks;
    }

    @Override
    public final void onAccountsUpdated(Account[] updatedAccounts) {
        AccountVisibilitySync sync = this.callbacks;

        // The raw list is cast to String elements as it is iterated, so a non-String entry throws
        // ClassCastException here, outside the try.
        for (String target : (List<String>) this.accounts) {
            Object result;
            try {
                sync.getReporter().invoke(target);
                result = Unit.INSTANCE;
            } catch (Throwable e) {
                result = e;
            }

            if (result instanceof Throwable) {
                sync.getLogger().invoke(SsoLog.INSTANCE.buildStageLog("account_watch", "target", target, "-", "failed",
                        SsoLog.INSTANCE.createStorageError(AuthErrorReason.StorageFailed,
                                "账号变化通知失败", null),
                        "", 0L, "", "", "", ""));
            }
        }
    }
}
