/*
 * A coroutine continuation for PublicIpFetcher.fetchPublicIp that holds the result it was resumed
 * with, the step state and several int fields kept across each suspension.
 */
package app.publicip;

public final class ProbeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int state;
    public int index;
    public int remaining;
    public int timeout;
    public int attempt;
    public final PublicIpFetcher owner;
    
    public ProbeContinuation(PublicIpFetcher owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }
    
    @java.lang.Override()
    public final java.lang.Object invokeSuspend(java.lang.Object result) {
        this.result = result;
        // Sets the sign bit of state while its low bits keep the step, then re-enters
        // fetchPublicIp with this object.
        state |= 0x80000000;
        return owner.fetchPublicIp(this);
    }
}
