/*
 * Enumerates the CSS hyphens keywords none and auto; toCss returns the keyword and getEntries
 * lists both constants.
 */
package readium.style;

public enum Hyphens implements readium.style.CssValue {
  NONE("none"),

  AUTO("auto");

  private static final kotlin.enums.EnumEntries entries;
  private final String css;

  public static kotlin.enums.EnumEntries getEntries() {
    return entries;
  }

  static {
    entries = app.utils.AppUtils.enumEntries(values());
  }

  Hyphens(String css) {
    this.css = css;
  }

  public String toCss() {
    return css;
  }
}
