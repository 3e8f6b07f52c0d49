package readium.style;

/**
 * Each constant holds the CSS token toCss returns as is; SCROLL gives "readium-scroll-on".
 */
public enum ViewMode implements readium.style.CssValue {
  PAGED("readium-paged-on"),

  SCROLL("readium-scroll-on");

  private static final kotlin.enums.EnumEntries entries;
  private final String css;

  public static kotlin.enums.EnumEntries getEntries() {
    return entries;
  }

  static {
    entries = app.utils.AppUtils.enumEntries(values());
  }

  ViewMode(String css) {
    this.css = css;
  }

  public String toCss() {
    return css;
  }
}
