/*
 * Cancellation exception that ends an anchored drag with a fixed message; fillInStackTrace
 * installs EmptyStackTrace.ELEMENTS instead of capturing frames.
 */
package app.ui;

import java.util.concurrent.CancellationException;

import stacktrace.EmptyStackTrace;

public final class AnchoredDragFinishedException extends CancellationException {
    public AnchoredDragFinishedException() {
        super("Anchored drag finished");
    }

    @Override // java.lang.Throwable
    public final Throwable fillInStackTrace() {
        setStackTrace(EmptyStackTrace.ELEMENTS);
        return this;
    }
}
