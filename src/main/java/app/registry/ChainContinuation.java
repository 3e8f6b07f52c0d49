/*
 * Holds the suspended locals of Host.runChain, such as the iterator, step, owner and item list,
 * between resumptions; invokeSuspend records the result, sets the sign bit of state and re-enters
 * runChain with null arguments and this continuation.
 */
package app.registry;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import events.DownloadListener;
import requests.RequestBuilder;

import java.util.Iterator;
import java.util.List;

public final class ChainContinuation extends ContinuationImpl {
    public Iterator iterator;
    public Object sourceValue;
    public final Host host;
    public int state;
    public Object result;
    public DownloadListener flow;
    public Step step;
    public RequestBuilder owner;
    public List items;

    public ChainContinuation(Host alarmService, ContinuationImpl continuation) {
        super(continuation);
        this.host = alarmService;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return this.host.runChain(null, null, this);
    }
}
