/*
 * Represents a CSS length in rem units, holding the raw double and comparing instances by it.
 */
package readium.style;

import java.text.NumberFormat;
import java.util.Locale;

public final class Rem implements readium.style.CssLength {
  public final double value;

  public Rem(double value) {
    super();
    this.value = value;
  }
/**
 * Formats with Locale.ROOT and at most two fraction digits, so 2.0 gives 2rem and 1.333 gives
 * 1.33rem.
 */
public String toCss() { NumberFormat format = NumberFormat.getNumberInstance(Locale.ROOT); format.setMaximumFractionDigits(2); return format.format(this.value) + "rem";}
  /**
   * Same Double.compare rule as hashCode, so NaN equals NaN and 0.0 differs from -0.0.
   */
  public boolean equals(Object other) {
    if (other instanceof Rem) { double oV = ((Rem)other).value;
    if (Double.compare(this.value, oV) == 0) { return true;  } }
    return false;
  }

  public int hashCode() {
    return Double.hashCode(value);
  }

  public String toString() {
    return "Rem(value=" + this.value + ')';
  }
}
