/*
 * Creates one process-wide ScopeComposite when the class loads, built from a coroutine scope, a
 * ThrottleTask and a ReaderFormatFunction, and exposes it as throttle so every user shares the
 * same instance.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import com.pelnetec.talnenia.tools.download.ReaderFormatFunction;

import app.scope.ScopeComposite;

public abstract class ReaderSchedulerHolder {

    public static final ScopeComposite throttle;

    static {
        tw.z1_2 job = tw.d0_2.e();
        ax.f_2 defaultDispatcher = tw.n0_2.a;
        yw.d_2 coroutineScope = tw.d0_2.c(bc.a_2.y(job, ax.e_2.c));
        ThrottleTask throttleTask = new ThrottleTask(1, 1, null);
        ReaderFormatFunction formatFunction = new ReaderFormatFunction(25);
        throttle = new ScopeComposite(coroutineScope, throttleTask, formatFunction, 16);
    }
}
