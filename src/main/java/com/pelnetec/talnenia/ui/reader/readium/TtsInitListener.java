/*
 * Handles the end of a text-to-speech probe: it stores success on the activity, logs it, shuts
 * down and clears the probe instance, then runs ReaderTaskRunnable task 11 on the UI thread.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.speech.tts.TextToSpeech;

import v9.Logger2;

/** Records whether text-to-speech initialized successfully, then releases the probing instance. */
public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final ReadiumReaderActivity activity;
    public TtsInitListener(ReadiumReaderActivity ac) { this.activity = ac; }
    @Override
    public final void onInit(int status) {
        final Boolean ok = (status == TextToSpeech.SUCCESS);
        activity.ttsAvailable = ok;
        Logger2.log("ReadiumReaderActivity", "[READER] TTS 异步探测完成 success=" + ok);
        // 释放探测用的实例
        try { final TextToSpeech i = activity.ttsProbe; if (i != null) i.shutdown(); } catch (Exception ignore) {}
        // Shutdown failures are swallowed above, so the probe reference is still cleared here and
        // the UI task still runs.
        activity.ttsProbe = null;
        activity.runOnUiThread(new ReaderTaskRunnable(activity, 11));
    }
}
