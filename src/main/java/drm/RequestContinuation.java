/*
 * Keeps request's block, both responses, attempt count and retry flag across suspensions, so a
 * retry loop resumes with its counters intact.
 */
package drm;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

// Suspend-state holder for HttpResponseHandler.request.
public final class RequestContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Function1 block;
    public final HttpResponseHandler handler;
    public HttpResponse lastResponse;
    public int attempt;
    public boolean shouldRetry;
    public HttpResponse response;
    public Object result;
    public int state;

    public RequestContinuation(HttpResponseHandler httpResponseHandler, Continuation completion) {
        super(completion);
        this.handler = httpResponseHandler;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The high bit of state marks this frame as resumed.
        this.state |= Integer.MIN_VALUE;
        // ContinuationImpl treats the returned value as the result or a suspension signal.
        return this.handler.request(null, null, null, null, 0, false, this);
    }
}
