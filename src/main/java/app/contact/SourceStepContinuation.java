/*
 * Continuation frame for SessionAuthHost.fetchAuthToken. It keeps an AuthAttempt and a
 * BookStoreHelper so token fetching can resume after suspension.
 */
package app.contact;

import analytics.AuthAttempt;
import app.analytics.SessionAuthHost;
import app.core3.BookStoreHelper;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SourceStepContinuation extends ContinuationImpl {
    public final SessionAuthHost owner;
    public Object result;
    public AuthAttempt request;
    public int label;
    public BookStoreHelper source;

    public SourceStepContinuation(SessionAuthHost sessionAuthHost, ContinuationImpl continuation) {
        super(continuation);
        this.owner = sessionAuthHost;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Only this frame is passed non-null, and the saved request and source travel in its
        // fields.
        return this.owner.fetchAuthToken(null, null, this);
    }
}
