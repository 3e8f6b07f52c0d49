/*
 * Saved state for a suspended AuthRepository.refresh call: result takes the resume value and label
 * holds the resume point.
 */
package app.network2;


public final class RefreshContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final AuthRepository this$0;

    public RefreshContinuation(AuthRepository refresher, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = refresher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets label's sign bit, then re-enters refresh with null and this object, which holds the
        // call's state.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.refresh(null, this);
    }
}
