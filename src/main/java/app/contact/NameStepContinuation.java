/*
 * Continuation frame for SessionAuthHost.loginWithPassword. It holds the name and value strings,
 * the step label and the last result while the login is suspended.
 */
package app.contact;

import app.entity.ApiException;
import app.error.ServiceException;
import app.analytics.SessionAuthHost;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class NameStepContinuation extends ContinuationImpl {
    public String name;
    public int label;
    public final SessionAuthHost owner;
    public Object result;
    public String value;

    public NameStepContinuation(SessionAuthHost sessionAuthHost, ContinuationImpl continuation) {
        super(continuation);
        this.owner = sessionAuthHost;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The two leading arguments are null, so only this frame's fields carry the saved locals
        // into the call.
        return this.owner.loginWithPassword(null, null, this);
    }
}
