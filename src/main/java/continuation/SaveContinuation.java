/*
 * Suspension frame for DownloadListener.save. On resume it records the result, sets the sign bit
 * of state and calls save again with itself. It returns COROUTINE_SUSPENDED unchanged, and wraps
 * any other value in o_2.
 */
package continuation;

import vs.o_2;

public final class SaveContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int state;
    public final DownloadListener host;

    public SaveContinuation(DownloadListener host, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);

        this.host = host;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        Object retVal = host.save(this);
        if (retVal == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) {
            return retVal;
        }

        return new o_2(retVal);
    }
}
