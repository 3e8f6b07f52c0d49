/*
 * Continuation frame for SsoLoginManager.runWithState. It keeps the Session, the step label and
 * the last result across suspension.
 */
package app.contact;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionStepContinuation extends ContinuationImpl {
    public int label;
    public final SsoLoginManager owner;
    public Object result;
    public Session session;

    public SessionStepContinuation(SsoLoginManager ssoLoginManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = ssoLoginManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Nulls fill the two leading arguments, and this frame supplies the saved session.
        return this.owner.runWithState(null, null, this);
    }
}
