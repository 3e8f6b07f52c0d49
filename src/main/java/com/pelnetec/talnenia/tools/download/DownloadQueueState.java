package com.pelnetec.talnenia.tools.download;

import java.util.Set;

import kotlin.collections.EmptySet;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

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

    public final MutableStateFlow<Boolean> meteredState;
    public final StateFlow<Boolean> meteredFlow;

    /**
     * Initializes empty queue state and its state flow.
     */
    public DownloadQueueState() {
        this.pendingSet = EmptySet.INSTANCE;
        this.activeSet = EmptySet.INSTANCE;
        // Starts FALSE, which matches two empty sets, so the flow is consistent before the first
        // refresh.
        MutableStateFlow<Boolean> mutableState = StateFlowKt.MutableStateFlow(Boolean.FALSE);
        this.meteredState = mutableState;
        this.meteredFlow = FlowKt.asStateFlow(mutableState);
    }

    /**
     * Takes the ids of the files waiting for preparation and of those being prepared, and
     * publishes whether any are left.
     */
    public final void updatePreparations(Set<String> pending, Set<String> active) {
        synchronized (lock) {
            this.pendingSet = pending;
            this.activeSet = active;
            refreshMeteredState();
        }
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
        this.meteredState.setValue(nextValue);
    }
}
