/*
 * Continuation frame for AppStateHolder.resolveRequest. It keeps the step label, the last result,
 * and the request and response locals so the suspended call can resume where it stopped.
 */
package app.contact;

import app.holder.AppStateHolder;
import app.vault.SessionOwner;
import app.vault.UserScope;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AuthStepContinuation extends ContinuationImpl {
    public int label;
    public final AppStateHolder owner;
    public Object result;
    public SessionOwner request;
    public UserScope response;

    public AuthStepContinuation(AppStateHolder owner, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks a resume of this frame, while the step index stays in the
        // lower bits.
        this.label |= Integer.MIN_VALUE;
        return this.owner.resolveRequest(null, null, this);
    }
}
