package com.pelnetec.talnenia.ui.reader.readium;

import coroutines.CoroutineDelays;
import kotlinx.coroutines.CoroutineScope;
import jobs.JobChecks;
import kotlin.jvm.functions.Function0;

/**
 * Zero-argument check bound to one coroutine scope.
 */
public final class CoroutineResultSupplier implements Function0 {
    public final CoroutineScope $this_launch;
    public final int setWebContents;

    public CoroutineResultSupplier(CoroutineScope coroutineScope, int i) {
        this.setWebContents = i;
        this.$this_launch = coroutineScope;
    }

    @Override
    public final Object invoke() {
        // setWebContents 0 checks the scope through CoroutineDelays. Any other value checks the
        // scope's coroutine context through JobChecks.
        switch (this.setWebContents) {
            case 0:
                return CoroutineDelays.ensureActive(this.$this_launch);
            default:
                return JobChecks.ensureActive(this.$this_launch.getCoroutineContext());
        }
    }
}
