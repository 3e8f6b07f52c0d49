/*
 * A coroutine continuation for PublicIpFetcher.probeServers that holds the result it was resumed
 * with, the step state, a second int and an Iterator whose position is kept across suspensions.
 */
package app.publicip;

import java.util.Iterator;

public final class ResolveContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int state;
    public int resultState;
    public Iterator iterator;
    public final PublicIpFetcher owner;
    
    public ResolveContinuation(PublicIpFetcher owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }
    
    @java.lang.Override()
    public final java.lang.Object invokeSuspend(java.lang.Object result) {
        this.result = result;
        // Sets the sign bit of state while its low bits keep the step, then re-enters probeServers
        // with this object.
        state |= 0x80000000;
        return owner.probeServers(this);
    }
}
