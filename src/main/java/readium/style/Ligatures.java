/*
 * Enumerates ligature settings as CSS keywords, none or common-ligatures; toCss returns the
 * keyword and getEntries lists both constants.
 */
package readium.style;

public enum Ligatures implements readium.style.CssValue {
  NONE("none"),

  COMMON("common-ligatures");

  private static final kotlin.enums.EnumEntries entries;
  private final String css;

  public static kotlin.enums.EnumEntries getEntries() {
    return entries;
  }

  static {
    entries = app.utils.AppUtils.enumEntries(values());
  }

  Ligatures(String css) {
    this.css = css;
  }

  public String toCss() {
    return css;
  }
}
