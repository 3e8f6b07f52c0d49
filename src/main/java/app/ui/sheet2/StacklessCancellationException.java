/*
 * A cancellation exception that records an empty stack trace, so creating and throwing it skips
 * the stack walk.
 */
package app.ui.sheet2;

import java.util.concurrent.CancellationException;

public final class StacklessCancellationException extends CancellationException {
    @Override
    public final Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
