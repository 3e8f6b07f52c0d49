/*
 * Creates the single shared DelegatingEventLogger when the class loads, starting with the no-op
 * sink as its delegate.
 */
package app.diagnostics2;

public abstract class LoggerHolder {
    public static final DelegatingEventLogger instance;

    static {
        DelegatingEventLogger delegatingEventLogger = new DelegatingEventLogger();
        delegatingEventLogger.delegate = NoOpLogSink.INSTANCE;
        instance = delegatingEventLogger;
    }
}
