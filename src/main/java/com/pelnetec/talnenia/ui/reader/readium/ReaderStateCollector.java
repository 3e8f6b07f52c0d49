/*
 * Flow collector whose kind picks the reaction to each emitted value. With kind 0 it treats the
 * value as Unit and refreshes the reader; with any other kind it casts the value to
 * ReaderViewportSnapshot and applies it to the activity. Each emit returns Unit.INSTANCE without
 * suspending.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.os.Trace;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import app.reader5.ReaderViewportSnapshot;
import kotlinx.coroutines.flow.FlowCollector;

public final class ReaderStateCollector implements FlowCollector {
    public final int kind;
    public final ReadiumReaderActivity activity;

    public ReaderStateCollector(ReadiumReaderActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        switch (kind) {
            case 0:
                {
                    // The cast throws ClassCastException if a kind 0 collector receives something
                    // other than Unit.
                    Unit unit = (Unit) value;
                    activity.refreshReader();
                    return Unit.INSTANCE;
                }
            default:
                {
                    ReaderViewportSnapshot snapshot = (ReaderViewportSnapshot) value;
                    // The finally block ends the trace section even if applySnapshot throws, which
                    // keeps the begin and end calls paired on this thread.
                    Trace.beginSection("wd_apply_snapshot");
                    try {
                        activity.applySnapshot(snapshot);
                        Unit unit = Unit.INSTANCE;
                    } finally {
                        Trace.endSection();
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
