/*
 * Continuation frame for AppStateHolder.storeLicenseQuery. It keeps the step label, the last
 * result and a UserScope response while the call is suspended.
 */
package app.contact;

import app.holder.AppStateHolder;
import app.error.ServiceException;
import app.vault.UserScope;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChallengeStepContinuation extends ContinuationImpl {
    public int label;
    public final AppStateHolder owner;
    public Object result;
    public UserScope response;

    public ChallengeStepContinuation(AppStateHolder appStateHolder, ContinuationImpl continuation) {
        super(continuation);
        this.owner = appStateHolder;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws ServiceException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Only this frame carries state into the call; the other two arguments are null, and a
        // ServiceException from the callee propagates out.
        return this.owner.storeLicenseQuery(null, null, this);
    }
}
