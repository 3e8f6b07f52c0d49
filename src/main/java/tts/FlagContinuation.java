/*
 * Suspension frame for the controller's applyEngineSwitch; it keeps the resumed result, the step
 * label and a flag between resumptions.
 */
package tts;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlagContinuation extends ContinuationImpl {
    public boolean flag;
    public int label;
    public Object result;
    public final TtsPlaybackController controller;

    public FlagContinuation(TtsPlaybackController ttsPlaybackController, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.controller = ttsPlaybackController;
    }

    @Override // ct.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Stores the result and sets the sign bit of label, then re-enters applyEngineSwitch with
        // this same frame.
        this.label |= Integer.MIN_VALUE;
        return this.controller.applyEngineSwitch(false, this);
    }
}
