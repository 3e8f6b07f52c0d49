/*
 * Carries the resume state of AppHelper.sendRequest. invokeSuspend stores the resumed value in
 * result, sets the sign bit of label and re-enters sendRequest with a null argument and itself.
 */
package app.archive;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.epub.AppHelper;

public final class OwnerContinuationAlt extends ContinuationImpl {
    public Object result;
    public int label;
    public final AppHelper this$0;

    public OwnerContinuationAlt(AppHelper appHelper, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = appHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.sendRequest(null, this);
    }
}
