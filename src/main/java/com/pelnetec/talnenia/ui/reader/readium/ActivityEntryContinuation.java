/*
 * Keeps the locals that startReadingSession needs across its suspension points: the view mode, the
 * playback controller, the scroll target, and the count, attempt and stage counters. On resume,
 * invokeSuspend stores the delivered value and calls startReadingSession again with this object so
 * it continues where it paused.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.reader5.ReaderViewMode;
import tts.TtsPlaybackController;

public final class ActivityEntryContinuation extends ContinuationImpl {
    public ReaderViewMode layoutMode;
    public TtsPlaybackController bookSource;
    public TtsScrollTarget session;
    public int count;
    public int attempt;
    public int stage;
    public Object result;
    /**
     * Label bits for startReadingSession; the top bit marks a resumed call.
     */
    public int stateBits;
    public final ReadiumReaderActivity activity;

    public ActivityEntryContinuation(ReadiumReaderActivity activity, ContinuationImpl continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flag a resumed call for the suspend state machine
        stateBits = stateBits | 0x80000000;
        return activity.startReadingSession(null, this);
    }
}
