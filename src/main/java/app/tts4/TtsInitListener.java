/*
 * Text-to-speech init callback with three behaviours chosen by kind. Kinds 0 and default speak a
 * trial-end hint through the overlay or the trial feature, and attach a progress listener whose
 * callbacks clean up afterwards. Kind 1 reports init success to a waiting thread through a flag
 * and a latch. The meaning of first and second depends on kind, and the casts throw
 * ClassCastException if a caller passes the wrong types.
 */
package app.tts4;

import android.speech.tts.TextToSpeech;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import app.logging.EventLogger;
import app.trial.BookReadTrialFeature;
import app.util9.AppUtil;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public TtsInitListener(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public final void onInit(final int status) {
        switch (this.kind) {
            // Here first is the overlay and second is the hint text to speak.
            case 0: {
                GlobalTtsOverlay globalTtsOverlay = (GlobalTtsOverlay) this.first;
                String str = (String) this.second;
                // A status of 0 is TextToSpeech.SUCCESS. Any other status skips speaking and goes
                // straight to the failure path.
                if (status == 0) {
                    // getTts is read again before each step and null-checked, so a missing engine
                    // skips that step rather than throwing.
                    TextToSpeech textToSpeech = globalTtsOverlay.getTts();
                    if (textToSpeech != null) {
                        textToSpeech.setLanguage(AppUtil.INSTANCE.getCurrentLocale());
                    }
                    TextToSpeech textToSpeech2 = globalTtsOverlay.getTts();
                    if (textToSpeech2 != null) {
                        // The progress listener is attached before speak, so that completion or
                        // error of the hint triggers the overlay update.
                        textToSpeech2.setOnUtteranceProgressListener(new TtsProgressListener(0, globalTtsOverlay));
                    }
                    TextToSpeech textToSpeech3 = globalTtsOverlay.getTts();
                    if (textToSpeech3 != null) {
                        // Queue mode 0 is QUEUE_FLUSH, which drops anything already queued. The
                        // utterance id tags this as the global hint.
                        textToSpeech3.speak(str, 0, null, "global_trial_end_hint");
                    }
                } else {
                    io.sentry.android.core.AppLog.warn("GlobalTtsOverlay", "[TRIAL] 全局试听结束提示 TTS 初始化失败，直接清理播放态");
                    // On failure nothing is spoken, so the overlay is updated right away instead
                    // of waiting for a completion callback.
                    globalTtsOverlay.postOverlayUpdate();
                }
                break;
            }
            // Here first is an AtomicBoolean and second is a CountDownLatch.
            case 1: {
                final CountDownLatch countDownLatch = (CountDownLatch) this.second;
                final AtomicBoolean atomicBoolean = (AtomicBoolean) this.first;
                if (status == 0) {
                    atomicBoolean.set(true);
                }
                // The latch is counted down whatever the status, so a thread waiting on it is
                // released even on failure. It should read the flag only after await returns, when
                // the flag is true only for status 0.
                countDownLatch.countDown();
                break;
            }
            default: {
                // Here first is the trial feature and second is the hint text. On failure the
                // feature is released at once, since no done callback will come.
                BookReadTrialFeature bookReadTrialFeature = (BookReadTrialFeature) this.first;
                String str = (String) this.second;
                if (status == 0) {
                    TextToSpeech textToSpeech = bookReadTrialFeature.getTts();
                    if (textToSpeech != null) {
                        textToSpeech.setLanguage(AppUtil.INSTANCE.getCurrentLocale());
                    }
                    TextToSpeech textToSpeech2 = bookReadTrialFeature.getTts();
                    if (textToSpeech2 != null) {
                        textToSpeech2.setOnUtteranceProgressListener(new TtsProgressListener(1, bookReadTrialFeature));
                    }
                    TextToSpeech textToSpeech3 = bookReadTrialFeature.getTts();
                    if (textToSpeech3 != null) {
                        textToSpeech3.speak(str, 0, null, "trial_end_hint");
                    }
                } else {
                    EventLogger.INSTANCE.warn("[TRIAL] 提示 TTS 初始化失败，直接结束 TTS 提示流程", "BookReadTrialFeature");
                    bookReadTrialFeature.release();
                }
                break;
            }
        }
    }
}
