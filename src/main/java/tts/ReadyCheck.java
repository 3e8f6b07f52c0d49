/*
 * Deferred check on a VoiceManager chosen by kind: kind 0 reports whether offline TTS is available
 * with no reason given, and any other kind refreshes the voice list and returns Unit.
 */
package tts;

import app.tts3.LocalTtsAvailability;
import app.tts3.VoiceManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ReadyCheck implements Function0 {
    public final int kind;
    public final VoiceManager controller;

    public ReadyCheck(VoiceManager voiceManager, int i) {
        this.kind = i;
        this.controller = voiceManager;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        VoiceManager voiceManager = this.controller;
        switch (i) {
            case 0: {
                LocalTtsAvailability offlineAvailability = voiceManager.getOfflineAvailability();
                // Both a null availability and one with a non-null reason give false; the result
                // is returned as a boxed Boolean.
                return offlineAvailability != null && offlineAvailability.reason == null;
            }
            default:
                // Any Throwable is caught and logged with Timber, so this branch always returns
                // Unit.
                try {
                    // The refresh is requested with the flag set to false.
                    voiceManager.refreshVoices(false);
                } catch (Throwable th) {
                    timber.log.Timber.e(th);
                }
                return Unit.INSTANCE;
        }
    }
}
