/*
 * Suspension frame for the controller's static resumePlayback. It keeps the step label, the
 * resumed result, a start time, several counters and indices, a retry count and a paused flag
 * between resumptions.
 */
package tts;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation extends ContinuationImpl {
    public int count;
    public int lineIndex;
    public int offsetIndex;
    public Object result;
    public int retry;
    public int stepIndex;
    public long startTime;
    public final TtsPlaybackController controller;
    public int total;
    public int label;
    public boolean isPaused;

    public ResumeContinuation(TtsPlaybackController ttsPlaybackController, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.controller = ttsPlaybackController;
    }

    @Override // ct.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Sets the sign bit of label, then re-enters resumePlayback with this frame as the last
        // argument.
        return TtsPlaybackController.resumePlayback(this.controller, null, null, null, 0, 0, 0, 0, 0, false, null, null, 0, this);
    }
}
