package regex;

import java.util.regex.Matcher;

/**
 * Finder implementation that delegates to {@link java.util.regex.Matcher}.
 *
 */
public final class JavaMatcher implements Finder {
  public final Matcher matcher;

  /**
   * find() advances this matcher, so each call reports the next match.
   */
  public JavaMatcher(Matcher matcher) {
    this.matcher = matcher;
  }

  @Override
  public boolean find() {
    return matcher.find();
  }
}
