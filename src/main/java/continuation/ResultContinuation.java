/*
 * Suspension frame for DownloadListener.loadResult. Its fields hold a source listener, a cx.a_2
 * context and two int counters. On resume it stores the result, sets the sign bit of state and
 * reenters loadResult with itself. COROUTINE_SUSPENDED passes through; anything else is wrapped in
 * o_2.
 */
package continuation;

import vs.o_2;

public final class ResultContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int state;
    public DownloadListener source;
    public cx.a_2 context;
    public int lineCount;
    public int invalidLines;
    public final DownloadListener host;

    public ResultContinuation(DownloadListener host, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);

        this.host = host;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        Object retVal = host.loadResult(this);
        if (retVal == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) {
            return retVal;
        }

        return new o_2(retVal);
    }
}
