package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.jvm.functions.Function0;

/** Runs its action on the first call to close() only. */
public final class OnceCloseable extends Object implements AutoCloseable {
    public final Function0 action;
    public boolean closed;
    public OnceCloseable(Function0 action) { this.action = action; }
    @Override
    public final void close() {
        synchronized (this) {
            if (closed) return;
            closed = true;
        }
        // Runs outside the lock, so a slow action never holds up later close calls, which return
        // at once.
        action.invoke();
    }
}
