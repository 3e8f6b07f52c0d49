package regex;

import java.util.regex.Pattern;

/**
 * BasePattern implementation that delegates to a {@link com.google.re2j.Pattern}.
 *
 */
public final class Re2Pattern extends BasePattern {
  // Placeholder pattern handed to the parent
  public static final Pattern EMPTY = Pattern.compile("");
  
  public final com.google.re2j.Pattern pattern;

  public Re2Pattern(com.google.re2j.Pattern pattern) {
    // The parent is given EMPTY. matcher and toString here use only the RE2 pattern.
    super(EMPTY);
    this.pattern = pattern;
  }

  /**
   * Compiles a regex pattern in RE2 format. If {@code regex} is invalid, or
   * compiling it overflows the stack or runs out of memory, a
   * {@link PatternException} is thrown.
   */
  public static Re2Pattern compile(String regex) {
		try {
      return new Re2Pattern(com.google.re2j.Pattern.compile(regex));
    } catch (RuntimeException e) {
      throw new PatternException("Pattern syntax error: " + e.getMessage());
    } catch (OutOfMemoryError | StackOverflowError e) {
      throw new PatternException("Pattern complexity error: " + e.getMessage());
    }
  }

  @Override
  public Finder matcher(String matcher) {
    return new Re2Matcher(pattern.matcher(matcher));
  }

  @Override
  public String toString() {
    return pattern.toString();
  }
}
