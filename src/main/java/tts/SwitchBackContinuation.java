/*
 * Suspension frame for the controller's switchBack; it keeps the step label, the result, the
 * session id, the pending switch, and the playing and switched flags between resumptions.
 */
package tts;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SwitchBackContinuation extends ContinuationImpl {
    public boolean wasPlaying;
    public int sessionId;
    public boolean switched;
    public int label;
    public Object result;
    public final TtsPlaybackController controller;
    public PendingSwitchBack pendingSwitchBack;

    public SwitchBackContinuation(TtsPlaybackController ttsPlaybackController, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.controller = ttsPlaybackController;
    }

    @Override // ct.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label, then re-enters switchBack with this frame.
        this.label |= Integer.MIN_VALUE;
        return this.controller.switchBack(0, false, this);
    }
}
