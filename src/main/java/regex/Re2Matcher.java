package regex;

import com.google.re2j.Matcher;

/**
 * Finder implementation that delegates to a {@link com.google.re2j.Matcher}.
 *
 */
public final class Re2Matcher implements Finder {
  public final Matcher matcher;

  /**
   * find() advances this matcher, so each call reports the next match.
   */
  public Re2Matcher(Matcher matcher) {
    this.matcher = matcher;
  }

  @Override
  public boolean find() {
    return matcher.find();
  }
}
