/*
 * Function0 that measures the time passed since a stored start value, choosing its clock by kind
 * each time it is invoked.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;

import timing.Elapsed;
import timing.TimeMarks;

public final class ElapsedTimeSupplier implements Function0 {
    // 0: uptime elapsed since $startTime; any other value: elapsed time since the mark read from $startTime
    public final int kind;
    public final long $startTime;

    public ElapsedTimeSupplier(long startTime, int kind) {
        this.kind = kind;
        this.$startTime = startTime;
        return;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // The value is boxed as a Long because invoke returns Object; a start of 1000 at
                // uptime 1500 yields 500.
                return Long.valueOf(android.os.SystemClock.uptimeMillis() - this.$startTime);
            default:
                return Elapsed.sinceMark(TimeMarks.fromReading(this.$startTime));
        }
    }
}
