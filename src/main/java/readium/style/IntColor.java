/*
 * Wraps a packed ARGB int as a CSS color value and compares instances by that int.
 */
package readium.style;

import com.google.android.gms.internal.play_billing.g0_2;

import java.util.Arrays;

public final class IntColor implements readium.style.CssValue {
  public final int argb;

  public IntColor(int argb) {
    super();
    this.argb = argb;
  }

  public String toCss() {
  // Masks off the alpha byte and prints the low 24 bits as six uppercase hex digits, so 0xFF336699
  // gives #336699 and any alpha is ignored.
  return String.format("#%06X", Arrays.copyOf(new Object[] { 16777215 & argb }, 1));}

  public boolean equals(Object other) {
    return other instanceof IntColor && this.argb == ((IntColor) other).argb;
  }

  public int hashCode() {
    return Integer.hashCode(argb);
  }

  public String toString() {
    return g0_2.g(argb, "Int(color=", ")");
  }
}
