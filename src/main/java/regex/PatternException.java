package regex;

import java.util.ArrayList;
import java.util.List;

/**
 * Exception that indicates some error occurred while compiling the
 * supplied regex pattern. Stack frames of {@link PatternCompiler} are removed
 * from its stack trace.
 *
 */
public final class PatternException extends IllegalArgumentException {
  // Frames of this class are left out of the stack trace
  public static final String filteredClassName = PatternCompiler.class.getName();

  @Override
  public synchronized Throwable fillInStackTrace() {
    // The trace must be filled before it can be read and filtered.
    super.fillInStackTrace();

    final StackTraceElement[] rawStackTrace = getStackTrace();

    final List<StackTraceElement> filteredStackTrace = new ArrayList<>();
    for (final StackTraceElement element: rawStackTrace) {
      // Only exact class-name matches are dropped, so frames of nested classes stay.
      if(element.getClassName().equals(filteredClassName)) {
        continue;
      }
      filteredStackTrace.add(element);
    }

    // Returning this keeps the fillInStackTrace contract.
    setStackTrace(filteredStackTrace.toArray(new StackTraceElement[0]));
    return this;
  }

  public PatternException(String message) {
    super(message);
  }
}
