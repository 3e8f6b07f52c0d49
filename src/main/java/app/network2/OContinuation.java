/*
 * Saved state for a suspended call to o on the owner, with oResult taking the resume value and
 * oLabel the resume point.
 */
package app.network2;

public final class OContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object oResult;
    public int oLabel;
    public final android.support.v4.media.session.r this$0;

    public OContinuation(android.support.v4.media.session.r owner, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.oResult = obj;
        // Sets oLabel's sign bit, then re-enters o with nulls and this object, so the call's state
        // lives only in these fields.
        this.oLabel |= Integer.MIN_VALUE;
        return this.this$0.o(null, null, this);
    }
}
