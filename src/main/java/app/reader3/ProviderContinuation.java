/*
 * Continuation frame for Body.provide: when resumed, it records the value, flags the label's sign
 * bit as a resumption, and re-enters provide with itself.
 */
package app.reader3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProviderContinuation extends ContinuationImpl {

    public Object result;
    public final Body provider;
    public int label;

    public ProviderContinuation(Body transferBody, ContinuationImpl completion) {
        super(completion);
        this.provider = transferBody;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.provider.provide(this);
    }
}
