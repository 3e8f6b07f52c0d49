package readium.style;

/**
 * Carries no CSS text; Unspecified is ordinal 0, and DirectionMap indexes by ordinal.
 */
public enum Direction {
  Unspecified,

  Ltr,

  Rtl;

  private static final enums.EnumEntries entries;

  public static enums.EnumEntries getEntries() {
    return entries;
  }

  static {
    entries = app.utils.AppUtils.enumEntries(values());
  }

}
