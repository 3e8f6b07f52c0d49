/*
 * Represents a CSS percentage stored as a fraction, so 0.5 stands for 50%, and compares instances
 * by that double.
 */
package readium.style;

import java.text.NumberFormat;
import java.util.Locale;

public final class Percent implements readium.style.CssLength {
  public final double value;

  public Percent(double value) {
    super();
    this.value = value;
  }
/**
 * Scales by 100 and formats with Locale.ROOT and at most two fraction digits, so 0.5 gives 50% and
 * 0.125 gives 12.5%.
 */
public String toCss() { double value = this.value * 100; NumberFormat format = NumberFormat.getNumberInstance(Locale.ROOT); format.setMaximumFractionDigits(2); return format.format(value) + "%";}
  /**
   * Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, in line with
   * Double.hashCode.
   */
  public boolean equals(Object other) {
    if (other instanceof Percent) { double oV = ((Percent)other).value;
    if (Double.compare(this.value, oV) == 0) { return true;  } }
    return false;
  }

  public int hashCode() {
    return Double.hashCode(value);
  }

  public String toString() {
    return "Percent(value=" + this.value + ')';
  }
}
