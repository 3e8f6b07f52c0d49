/*
 * Keeps a float progress and an optional tw.x1_2 job next to a scope, a b1.m and an a1.p1_2
 * delegate. factory is always a DrmDispatchFunction built with 24.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.jvm.functions.Function0;

public final class SwipeTracker {
    public float progress;
    public tw.x1_2 job;
    public final yw.d_2 scope;
    public final b1.m timer;
    public final a1.p1_2 delegate;
    public final Function0 factory;

    public SwipeTracker(yw.d_2 coroutineScope, b1.m mVar, a1.p1_2 delegate) {
        com.pelnetec.talnenia.drm.DrmDispatchFunction drmDispatchFunction = new com.pelnetec.talnenia.drm.DrmDispatchFunction(24);
        this.scope = coroutineScope;
        this.timer = mVar;
        this.delegate = delegate;
        this.factory = drmDispatchFunction;
    }

    /**
     * Zeroes progress, calls i(null) on any existing job, then clears the field, so a second reset
     * skips that call.
     */
    public final void reset() {
        this.progress = 0.0f;
        tw.p1_2 job = this.job;
        if (job != null) {
            job.i(null);
        }
        this.job = null;
    }
}
