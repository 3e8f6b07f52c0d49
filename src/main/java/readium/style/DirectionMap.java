/*
 * Built once at class load, the table maps each Direction ordinal to a case number from one to
 * three.
 */
package readium.style;

// Maps Direction ordinals to switch case indices.
public abstract class DirectionMap {
  public static final int[] $SwitchMap$readium$style$Direction;

  static {
    int[] ordinals = new int[Direction.values().length];
    // Each store has its own guard, so a constant missing at run time leaves only its slot at zero
    // and does not abort the initializer.
    try {
      ordinals[Direction.Unspecified.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      ordinals[Direction.Ltr.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      ordinals[Direction.Rtl.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$readium$style$Direction = ordinals;
  }
}
