/*
 * Lists the text directions Ltr and Rtl plus Unspecified; getEntries returns a list of them built
 * once.
 */
package readium.style;

public enum Direction {
  Unspecified,

  Ltr,

  Rtl;

  private static final kotlin.enums.EnumEntries entries;

  public static kotlin.enums.EnumEntries getEntries() {
    return entries;
  }

  static {
    entries = app.utils.AppUtils.enumEntries(values());
  }

}
