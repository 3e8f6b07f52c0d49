/*
 * Holds the suspended state of SsoLoginLauncher.resolveLoginIntent: fields for a context and an
 * intent, the value it resumes with, a label and the owning launcher.
 */
package app.login;

import android.content.Context;
import android.content.Intent;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AuthContinuation extends ContinuationImpl {
    public Context context;
    public Intent resultData;
    public Object result;
    public int label;
    public final SsoLoginLauncher owner;

    public AuthContinuation(SsoLoginLauncher ssoLoginLauncher, ContinuationImpl continuation) {
        super(continuation);
        this.owner = ssoLoginLauncher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object resolveLoginIntent;
        this.result = obj;
        // Every resume sets the top bit of label while keeping the lower bits, then hands this
        // object back to resolveLoginIntent and returns its result unchanged.
        this.label |= Integer.MIN_VALUE;
        resolveLoginIntent = this.owner.resolveLoginIntent(null, null, false, this);
        return resolveLoginIntent;
    }
}
