/*
 * Enumerates three CSS column-count settings, each returning a fixed string from toCss; getEntries
 * returns a list built once at class load from values().
 */
package readium.style;

public enum ColumnCount implements readium.style.CssValue {
  AUTO("auto"),

  ONE("1"),

  TWO("2");

  private static final kotlin.enums.EnumEntries entries;
  private final String css;

  public static kotlin.enums.EnumEntries getEntries() {
    return entries;
  }

  static {
    // Built after every constant exists, so the list holds all three constants in declaration
    // order.
    entries = app.utils.AppUtils.enumEntries(values());
  }

  ColumnCount(String css) {
    this.css = css;
  }

  public String toCss() {
    return css;
  }
}
