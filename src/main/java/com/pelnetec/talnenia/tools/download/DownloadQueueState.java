package com.pelnetec.talnenia.tools.download;

import java.util.Set;

import kotlin.collections.EmptySet;
import ww.BookFlow;
import ww.FlowOps;
import ww.MutableStateHolder;

/**
 * Holds the pending and active download sets and publishes whether either of them is non-empty.
 */
public final class DownloadQueueState {

    /**
     * Shared monitor object for callers that touch the sets from more than one thread.
     */
    public final Object lock = new Object();

    public Set<String> pendingSet;
    public Set<String>  activeSet;

    public final MutableStateHolder meteredState;
    public final BookFlow meteredFlow;

    /**
     * Initializes empty queue state and its state flow.
     */
    public DownloadQueueState() {
        this.pendingSet = EmptySet.INSTANCE;
        this.activeSet = EmptySet.INSTANCE;
        // Starts FALSE, which matches two empty sets, so the flow is consistent before the first
        // refresh.
        MutableStateHolder mutableState = FlowOps.mutableState(Boolean.FALSE);
        this.meteredState = mutableState;
        this.meteredFlow = new BookFlow(mutableState);
    }

    /**
     * Publishes TRUE when either set holds an entry and FALSE only when both are empty. Call it
     * after replacing either set, or the flow keeps its old value.
     */
    public final void refreshMeteredState() {
        Boolean nextValue;
        if (!this.pendingSet.isEmpty() || !this.activeSet.isEmpty()) {
            nextValue = Boolean.TRUE;
        } else {
            nextValue = Boolean.FALSE;
        }
        this.meteredState.updateState(null, nextValue);
    }
}
