/*
 * Suspended state for ImageServerChecker.checkImageServer. It keeps the url and the fallback
 * function across suspension, with label as the resume point.
 */
package app.util9;

import kotlin.jvm.functions.Function0;

public final class CheckImageServerContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public Object result;
    public String url;
    public Function0 fallback;
    public final ImageServerChecker checker;

    public CheckImageServerContinuation(ImageServerChecker checker, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.checker = checker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit flags a resumption, so checkImageServer reads its state from this
        // object instead of from the null arguments.
        this.label |= Integer.MIN_VALUE;
        return this.checker.checkImageServer(null, null, null, this);
    }

}
