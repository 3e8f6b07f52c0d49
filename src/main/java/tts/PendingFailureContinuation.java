/*
 * Suspension frame for the controller's handleAiFailure; it keeps the step label, the resumed
 * result and the failure being handled between resumptions.
 */
package tts;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PendingFailureContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final TtsPlaybackController controller;
    public PendingAiFailure pendingFailure;

    public PendingFailureContinuation(TtsPlaybackController ttsPlaybackController, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.controller = ttsPlaybackController;
    }

    @Override // ct.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label, then re-enters handleAiFailure with this frame.
        this.label |= Integer.MIN_VALUE;
        return this.controller.handleAiFailure(null, this);
    }
}
