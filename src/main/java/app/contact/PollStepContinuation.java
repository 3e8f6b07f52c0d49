/*
 * Continuation frame for DownloadListener.awaitDownload. It keeps an int index and a TimingRecord
 * so the wait can resume.
 */
package app.contact;

import app.runtime.TimingRecord;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PollStepContinuation extends ContinuationImpl {
    public int index;
    public int label;
    public final DownloadListener owner;
    public Object result;
    public TimingRecord source;

    public PollStepContinuation(DownloadListener downloadListener, ContinuationImpl continuation) {
        super(continuation);
        this.owner = downloadListener;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // awaitDownload takes only the frame, so no null placeholders are needed here.
        return this.owner.awaitDownload(this);
    }
}
