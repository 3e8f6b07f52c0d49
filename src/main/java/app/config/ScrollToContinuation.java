/*
 * Continuation for a suspended AppContainer.scrollTo call. state keeps an AppStartupChecker across
 * the suspension. Resuming stores the result, sets label's sign bit and re-enters scrollTo with
 * this object.
 */
package app.config;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ScrollToContinuation extends ContinuationImpl {

    public int label;

    public Object result;

    public AppStartupChecker state;

    public final AppContainer owner;

    public ScrollToContinuation(AppContainer appContainer, ContinuationImpl continuation) {
        super(continuation);
        this.owner = appContainer;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return AppContainer.scrollTo(this.owner, null, this);
    }
}
