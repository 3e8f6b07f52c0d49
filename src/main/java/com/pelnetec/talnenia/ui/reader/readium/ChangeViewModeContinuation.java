/*
 * Saves the locals of ReadiumReaderActivity.changeViewMode across suspension: the requested and
 * next view modes, a diagnostics context and a start time, plus the last result and label.
 * invokeSuspend re-enters changeViewMode with this object, so those fields are available after
 * resuming.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import app.diagnostics2.DiagnosticContext;
import app.reader5.ReaderViewMode;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChangeViewModeContinuation extends ContinuationImpl {
    public DiagnosticContext diagnostics;
    public int label;
    public ReaderViewMode nextMode;
    public ReaderViewMode requestedMode;
    public Object result;
    public long startTime;
    public final ReadiumReaderActivity this$0;

    public ChangeViewModeContinuation(ReadiumReaderActivity readiumReaderActivity, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = readiumReaderActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label marks the re-entry as a resumption.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.changeViewMode(null, null, null, null, 0L, null, this);
    }
}
