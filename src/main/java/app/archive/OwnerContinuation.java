/*
 * Carries the resume state of AppHelper.sendRequestWithFallback. invokeSuspend stores the resumed
 * value in result, sets the sign bit of label and re-enters that method with two null arguments
 * and itself as the continuation.
 */
package app.archive;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.epub.AppHelper;

public final class OwnerContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final AppHelper this$0;

    public OwnerContinuation(AppHelper appHelper, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = appHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.sendRequestWithFallback(null, null, this);
    }
}
