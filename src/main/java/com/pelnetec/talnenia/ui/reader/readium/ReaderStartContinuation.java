/*
 * Resume frame for ReadiumReaderActivity.startPlayback that carries a TtsPlaybackController
 * session, an index and a page across suspensions.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.Set;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import tts.TtsPlaybackController;

public final class ReaderStartContinuation extends ContinuationImpl {
    public TtsPlaybackController session;
    public int index;
    public int page;
    public Object result;
    public int label;
    public final ReadiumReaderActivity activity;

    public ReaderStartContinuation(ReadiumReaderActivity readiumReaderActivity, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.activity = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The label's sign bit lets startPlayback tell a resumption from a first call; the
        // re-entry passes only this frame.
        this.label |= Integer.MIN_VALUE;
        Set set = ReadiumReaderActivity.trackedKeys;
        return this.activity.startPlayback(this);
    }
}
