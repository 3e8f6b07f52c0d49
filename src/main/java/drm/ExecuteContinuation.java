/*
 * Keeps execute's delay, retry count, attempt and resumed value across suspensions, and on resume
 * re-enters execute with itself.
 */
package drm;

// Suspend-state holder for HttpResponseHandler.execute.
public final class ExecuteContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final HttpResponseHandler handler;
    public long delayMillis;
    public int retries;
    public int attempt;
    public Object result;
    public int state;

    public ExecuteContinuation(HttpResponseHandler httpResponseHandler, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.handler = httpResponseHandler;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the high bit of state lets execute tell a resumed frame from a fresh call.
        this.state |= Integer.MIN_VALUE;
        // ContinuationImpl treats the returned value as the result or as a suspension signal.
        return this.handler.execute(null, 0, 0, this);
    }
}
