/*
 * Reports, each time it is invoked, whether the captured coroutine scope is still active,
 * returning the answer as a boxed Boolean so it can serve as a Function0.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.JobKt;
import kotlin.jvm.functions.Function0;

public final class CoroutineResultSupplier implements Function0 {
    public final CoroutineScope $this_launch;
    /**
     * Mode flag fixed at construction; it picks which of the two activity checks runs.
     */
    public final int setWebContents;

    public CoroutineResultSupplier(CoroutineScope coroutineScope, int i) {
        this.setWebContents = i;
        this.$this_launch = coroutineScope;
    }

    @Override
    public final Object invoke() {
        // setWebContents 0 checks the scope's isActive. Any other value checks the isActive of the
        // scope's coroutine context.
        switch (this.setWebContents) {
            case 0:
                return CoroutineScopeKt.isActive(this.$this_launch);
            default:
                return JobKt.isActive(this.$this_launch.getCoroutineContext());
        }
    }
}
