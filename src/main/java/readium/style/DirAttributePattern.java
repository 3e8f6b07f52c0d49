package readium.style;

import collections.ArrayUtils;
import kotlin.text.RegexOption;
import app.talnenia.functions.RegexPattern;

public abstract class DirAttributePattern {
  public static final RegexPattern dirAttributeRegex;

  static {
    // Group 1 is the html or body tag text before dir; case is ignored and empty dir values match.
    dirAttributeRegex = new RegexPattern("(<(?:html|body)[^\\>]*)\\s+dir=[\\\"']\\w*[\\\"']", ArrayUtils.toSet(new RegexOption[] { RegexOption.IGNORE_CASE, RegexOption.MULTILINE }));
  }
}
