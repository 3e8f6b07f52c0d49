/*
 * Utterance callback that ends a spoken hint. For kind 0 it posts an overlay update, and for every
 * other kind it releases the trial feature's TTS. Completion and error lead to the same action, so
 * both paths clean up. The start callback does nothing.
 */
package app.tts4;

import android.speech.tts.UtteranceProgressListener;

import app.trial.BookReadTrialFeature;

public final class TtsProgressListener extends UtteranceProgressListener {
    public final int kind;
    public final Object target;

    public TtsProgressListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private final void onStart$lambda$0(String str) {
    }

    private final void onError$lambda$2(String str) {
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onDone(String str) {
        // onDone and onError share this dispatch, so a hint that fails mid-speech cleans up
        // exactly like one that finishes.
        switch (this.kind) {
            case 0:
                ((GlobalTtsOverlay) this.target).postOverlayUpdate();
                break;
            default:
                ((BookReadTrialFeature) this.target).release();
                break;
        }
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onError(String str) {
        switch (this.kind) {
            case 0:
                ((GlobalTtsOverlay) this.target).postOverlayUpdate();
                break;
            default:
                ((BookReadTrialFeature) this.target).release();
                break;
        }
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onStart(String str) {
        // The switch has no cases, so onStart has no effect for any kind.
        switch (this.kind) {
        }
    }
}
