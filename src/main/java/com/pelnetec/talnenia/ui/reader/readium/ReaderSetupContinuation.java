/*
 * Keeps the suspended state of the static ReadiumReaderActivity.setupReader. The navigator, sync
 * scope, timeline, stage, session, layout and view state are held across suspension, along with
 * the integer counters step, attempt, count, index and offset. invokeSuspend stores the delivered
 * result, sets label's top bit to signal resumption and calls setupReader again with this object.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import document.DocumentRef;
import app.analytics.SyncScope;

/** Continuation state of ReadiumReaderActivity.setupReader. */
public final class ReaderSetupContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public ReaderNavigator navigator;
    public SyncScope syncScope;
    public DocumentRef timeline;
    public ReaderStage stage;
    public ReaderSession session;
    public ReaderLayout layout;
    public ReaderViewState viewState;
    public int step;
    public int attempt;
    public int count;
    public int index;
    public int offset;
    public Object result;
    public int label;
    public final ReadiumReaderActivity activity;
    public ReaderSetupContinuation(ReadiumReaderActivity activity, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.activity = activity;
    }
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return ReadiumReaderActivity.setupReader(activity, null, null, null, null, this);
    }
}
