/*
 * Saves invokeSafely's resumed value and state; on resume it sets the high bit of state and
 * re-enters invokeSafely with itself.
 */
package drm;

// Suspend-state holder for HttpResponseHandler.invokeSafely.
public final class InvokeSafelyContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final HttpResponseHandler handler;
    public Object result;
    public int state;

    public InvokeSafelyContinuation(HttpResponseHandler httpResponseHandler, kotlin.coroutines.jvm.internal.ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.handler = httpResponseHandler;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        // ContinuationImpl treats what this returns as the result or a suspension signal.
        return this.handler.invokeSafely(this);
    }
}
