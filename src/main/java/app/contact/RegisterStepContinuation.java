/*
 * Continuation frame for SsoLoginManager.fetchChallenge. It keeps the client id, the token, the
 * target, the session, the context and three long time values across suspension.
 */
package app.contact;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RegisterStepContinuation extends ContinuationImpl {
    public String clientId;
    public long deadline;
    public int label;
    public final SsoLoginManager owner;
    public Object result;
    public OperationContext request;
    public Session session;
    public String target;
    public long timestamp;
    public String token;
    public long ttl;

    public RegisterStepContinuation(SsoLoginManager ssoLoginManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = ssoLoginManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The long parameter gets 0L because a primitive cannot be null; the real values come from
        // this frame.
        return this.owner.fetchChallenge(null, null, 0L, this);
    }
}
