/*
 * Continuation frame for CachingResource.load: when resumed, it stores the value, marks the
 * label's sign bit as a resumption, and calls load again with itself.
 */
package app.reader3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadContinuation extends ContinuationImpl {
    public Object result;
    public final app.body.CachingResource provider;
    public int label;


    public LoadContinuation(app.body.CachingResource transferBody, ContinuationImpl completion) {
        super(completion);
        this.provider = transferBody;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.provider.load(this);
    }
}
