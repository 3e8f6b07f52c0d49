/*
 * Continuation for a suspended ClientConfig.runScrollAnimation call. It records the resume result,
 * sets the sign bit of label to mark a resumption, and re-enters runScrollAnimation with itself so
 * work continues from label.
 */
package app.config;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DragContinuation extends ContinuationImpl {

    public int label;

    public Object result;

    public final ClientConfig owner;

    public DragContinuation(ClientConfig clientConfig, ContinuationImpl continuation) {
        super(continuation);
        this.owner = clientConfig;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.runScrollAnimation(null, null, this);
    }
}
