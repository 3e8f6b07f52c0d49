/*
 * Saved state for a suspended call to n on the owner: the typed fields keep values across
 * suspensions, nValue receives the resume value and nLabel the resume point.
 */
package app.network2;

import app.image.SdkConfig;
import app.session.RequestContext;

public final class NContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public SdkConfig nResult;
    public Object nState;
    public String nTag;
    public RequestContext nSession;
    public int nFlags;
    public Object nValue;
    public int nLabel;
    public final android.support.v4.media.session.r this$0;

    public NContinuation(android.support.v4.media.session.r owner, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.nValue = obj;
        // Sets nLabel's sign bit, then re-enters n with only this object, which holds everything
        // the resumed call needs.
        this.nLabel |= Integer.MIN_VALUE;
        return this.this$0.n(this);
    }
}
