/*
 * Holds one shared regex, compiled once, that ignores case and matches in multiline mode. It finds
 * a dir attribute with a quoted word value on an opening html or body tag, and group one captures
 * the tag text before it.
 */
package readium.style;

import kotlin.text.RegexOption;
import kotlin.text.Regex;

public abstract class DirAttributePattern {
  public static final Regex dirAttributeRegex;

  static {
    dirAttributeRegex = new Regex("(<(?:html|body)[^\\>]*)\\s+dir=[\\\"']\\w*[\\\"']", kotlin.collections.ArraysKt.toSet(new RegexOption[] { RegexOption.IGNORE_CASE, RegexOption.MULTILINE }));
  }
}
