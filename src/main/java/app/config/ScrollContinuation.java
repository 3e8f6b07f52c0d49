/*
 * Continuation for a suspended AppContainer.scroll call. It saves the resume result, marks label's
 * sign bit, and re-enters scroll with itself so the call continues from label.
 */
package app.config;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ScrollContinuation extends ContinuationImpl {

    public int label;

    public Object result;

    public final AppContainer owner;

    public ScrollContinuation(AppContainer appContainer, ContinuationImpl continuation) {
        super(continuation);
        this.owner = appContainer;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return AppContainer.scroll(this.owner, this);
    }
}
