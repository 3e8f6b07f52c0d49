package app.result;

import kotlin.ResultKt;

/**
 * Helpers for the raw result a continuation is resumed with: the value itself, or a failure that
 * wraps the exception (Kotlin's own representation, so either side can read the other's).
 */
public final class Results {
    private Results() {
    }

    /** Rethrows the exception when the result is a failure; a plain value passes. */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    /** The raw failure result that carries the exception. */
    public static Object failure(Throwable exception) {
        return ResultKt.createFailure(exception);
    }
}
