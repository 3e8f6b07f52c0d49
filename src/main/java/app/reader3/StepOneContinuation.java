/*
 * Continuation frame for DownloadListener.stepOne: it stores the resumed value, sets the label's
 * sign bit, and re-enters stepOne with itself.
 */
package app.reader3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class StepOneContinuation extends ContinuationImpl {
    public Object result;
    public int label;


    public StepOneContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return DownloadListener.stepOne(null, this);
    }
}
