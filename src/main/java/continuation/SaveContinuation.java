package continuation;

import vs.o_2;

/**
 * Resumes the host's save step; result and state persist between suspensions.
 */
public final class SaveContinuation extends ct.c_2 {
    public Object result;
    public int state;
    public final DownloadListener host;

    public SaveContinuation(DownloadListener host, ct.c_2 completion) {
        super(completion);

        this.host = host;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit before calling host.save with this object.
        this.state |= Integer.MIN_VALUE;
        Object retVal = host.save(this);
        if (retVal == bt.a_2.COROUTINE_SUSPENDED) {
            return retVal;
        }

        return new o_2(retVal);
    }
}
