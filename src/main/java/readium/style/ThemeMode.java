package readium.style;

/**
 * Each constant holds the CSS token toCss returns unchanged; NIGHT gives "readium-night-on".
 */
public enum ThemeMode implements readium.style.CssValue {
  NIGHT("readium-night-on"),

  SEPIA("readium-sepia-on");

  private static final kotlin.enums.EnumEntries entries;
  private final String css;

  public static kotlin.enums.EnumEntries getEntries() {
    return entries;
  }

  static {
    entries = app.utils.AppUtils.enumEntries(values());
  }

  ThemeMode(String css) {
    this.css = css;
  }

  public String toCss() {
    return css;
  }
}
