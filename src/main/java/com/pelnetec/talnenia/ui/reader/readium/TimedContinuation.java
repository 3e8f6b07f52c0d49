/*
 * Resume frame for SpeechServiceHub.runIfLatest that keeps a start time, a suspending loop block,
 * a Mutex and a step counter between suspensions.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import app.speech.SpeechServiceHub;
import kotlinx.coroutines.sync.Mutex;

public final class TimedContinuation extends ContinuationImpl {
    public long startTime;
    public SuspendLambda loop;
    public Mutex record;
    public int step;
    public Object result;
    public int label;
    public final SpeechServiceHub timer;

    public TimedContinuation(SpeechServiceHub speechServiceHub, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.timer = speechServiceHub;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Re-entry passes 0 and null for the leading arguments, together with this frame, after
        // the sign bit has marked it as resumed.
        return this.timer.runIfLatest(0L, null, this);
    }
}
