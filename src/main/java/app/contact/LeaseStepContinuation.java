package app.contact;

import app.entity.NativeSsoEntry;
import app.entity.InstallCredentials;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation frame for SsoLoginManager.ssoLogin. It keeps the path, the credentials, the lease
 * and the target entry so the login can resume after each suspension.
 */
public final class LeaseStepContinuation extends ContinuationImpl {
    public String path;
    public int label;
    public final SsoLoginManager owner;
    public Object result;
    public InstallCredentials request;
    public Lease lease;
    public NativeSsoEntry target;

    public LeaseStepContinuation(SsoLoginManager ssoLoginManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = ssoLoginManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // ssoLogin is static, so the owner is passed explicitly as its first argument, and this
        // frame is the only other non-null value.
        return SsoLoginManager.ssoLogin(this.owner, null, null, this);
    }
}
