/*
 * Suspension frame for DownloadListener.fetch. On resume it stores the result, sets the sign bit
 * of state and calls fetch again with itself. A COROUTINE_SUSPENDED return is passed through
 * unchanged; any other value is wrapped in o_2.
 */
package continuation;

import vs.o_2;

public final class FetchContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int state;
    public DownloadListener source;
    public int index;
    public final DownloadListener host;

    public FetchContinuation(DownloadListener host, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);

        this.host = host;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        Object retVal = host.fetch(this);
        if (retVal == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) {
            return retVal;
        }

        return new o_2(retVal);
    }
}
