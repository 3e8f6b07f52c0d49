/*
 * Suspension frame for AppStartupChecker.start that keeps one AppStartupChecker local. On resume
 * it records the value and calls start again with this frame.
 */
package app.epub;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationP0 extends ContinuationImpl {
    public AppStartupChecker L$0;
    public Object result;
    public int label;
    public final AppStartupChecker this$0;

    public ContinuationP0(AppStartupChecker appStartupChecker, ContinuationImpl completion) {
        super(completion);
        this.this$0 = appStartupChecker;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit marks a resume and leaves the resume point in place.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.start(this);
    }
}
