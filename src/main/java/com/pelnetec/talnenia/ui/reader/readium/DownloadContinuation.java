/*
 * Stores the task and callback that DecorationGrouper.runWithDrmGate keeps across a suspension. On
 * resume, invokeSuspend saves the delivered value and calls runWithDrmGate again with this object
 * so it continues from these fields.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import app.callbacks.DispatchingSuspendLambda2;
import com.pelnetec.talnenia.tools.download.MultiTaskRunnable;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DownloadContinuation extends ContinuationImpl {
    public MultiTaskRunnable task;
    public DispatchingSuspendLambda2 callback;
    public Object result;
    /**
     * Label bits for runWithDrmGate; the top bit is set on each resume.
     */
    public int stateBits;
    public final DecorationGrouper grouper;

    public DownloadContinuation(DecorationGrouper grouper, ContinuationImpl continuation) {
        super(continuation);
        this.grouper = grouper;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flag a resumed call for the suspend state machine
        stateBits = stateBits | 0x80000000;
        return grouper.runWithDrmGate(null, null, null, this);
    }
}
