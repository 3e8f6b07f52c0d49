/*
 * Saved state for a suspended call to r on the owner, with rResult taking the resume value and
 * rLabel the resume point.
 */
package app.network2;

public final class RContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object rResult;
    public int rLabel;
    public final android.support.v4.media.session.r this$0;

    public RContinuation(android.support.v4.media.session.r owner, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.rResult = obj;
        // Sets rLabel's sign bit, then re-enters r with null and this object, so the fields here
        // carry the call's state.
        this.rLabel |= Integer.MIN_VALUE;
        return this.this$0.r(null, this);
    }
}
