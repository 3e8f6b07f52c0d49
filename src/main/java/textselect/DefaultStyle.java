package textselect;

/**
 * Default text styles used when the book's stylesheet gives none.
 */
public final class DefaultStyle {
  /** Link color when no "a" rule sets one: the usual default for unvisited links (#0000EE). */
  public static final int linkColor = 0xFF0000EE;

  private DefaultStyle() {}
}
