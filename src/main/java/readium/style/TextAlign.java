package readium.style;

/**
 * toCss returns the stored keyword; START gives "start" and JUSTIFY gives "justify".
 */
public enum TextAlign implements readium.style.CssValue {
  START("start"),

  LEFT("left"),

  RIGHT("right"),

  JUSTIFY("justify");

  private static final kotlin.enums.EnumEntries entries;
  private final String css;

  public static kotlin.enums.EnumEntries getEntries() {
    return entries;
  }

  static {
    entries = app.utils.AppUtils.enumEntries(values());
  }

  TextAlign(String css) {
    this.css = css;
  }

  public String toCss() {
    return css;
  }
}
