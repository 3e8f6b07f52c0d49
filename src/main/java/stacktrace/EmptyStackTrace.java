package stacktrace;

/**
 * The empty stack trace that cheap, control-flow exceptions install instead of walking the stack.
 */
public final class EmptyStackTrace {
    public static final StackTraceElement[] ELEMENTS = new StackTraceElement[0];

    private EmptyStackTrace() {
    }
}
