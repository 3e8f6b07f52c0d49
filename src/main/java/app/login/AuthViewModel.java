/*
 * ViewModel that cancels its pending AuthAttempt, if one was set, when cleared.
 */
package app.login;

import androidx.lifecycle.ViewModel;
import analytics.AuthAttempt;

public final class AuthViewModel extends ViewModel {
    public AuthAttempt cleanupTask;

    @Override
    public final void onCleared() {
        // The field is read once, so the null check and cancel use the same reference.
        AuthAttempt authAttempt = this.cleanupTask;
        if (authAttempt != null) {
            authAttempt.cancel();
        }
    }
}
