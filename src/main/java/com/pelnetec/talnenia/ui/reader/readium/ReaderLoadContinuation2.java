/*
 * Holds ReaderLoader.openBook's source, store, holder and opened flag across suspension. On resume
 * it calls openBook again with this object and wraps any finished value in Result.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import holders.StateHolder;
import app.reader5.ReaderSource;
import app.reader5.ReaderStore;
import vs.Result;

public final class ReaderLoadContinuation2 extends ContinuationImpl {
    public ReaderSource source;
    public ReaderStore store;
    public StateHolder holder;
    public AtomicBoolean opened;
    public Object result;
    public int stateBits;
    public final ReaderLoader loader;

    public ReaderLoadContinuation2(ReaderLoader loader, ContinuationImpl continuation) {
        super(continuation);
        this.loader = loader;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flag a resumed call for the suspend state machine
        stateBits = stateBits | 0x80000000;
        Object openBook = loader.openBook(null, null, this);
        // If openBook paused again, the suspension marker is passed up unwrapped so the caller
        // knows to wait. Wrapping the marker would hand back a finished value too early.
        if (openBook == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return openBook;
        }
        // Only a value that openBook returned without suspending reaches this line, and the caller
        // receives it inside Result.
        return new Result(openBook);
    }
}
