/*
 * Progression value holding a single double, which it is compared, hashed and printed by.
 */
package app.html;

import app.text.Progression;
import app.text2.TextUtils2;

public final class DoubleProgression implements ProgressionBase {
	
	
	public final double value;
	
	public DoubleProgression(double nanoseconds) {
		super();
		this.value = nanoseconds;
	}
	
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (!(other instanceof DoubleProgression)) {
			return false;
		}
		
		DoubleProgression that = (DoubleProgression) other;
		// Double.compare counts NaN as equal to NaN and 0.0 as unequal to -0.0, which matches
		// Double.hashCode, so equal objects share a hash.
		return Double.compare(this.value, that.value) == 0;
	}
	
	@Override
	public int hashCode() {
		return Double.hashCode(value);
	}
	
	@Override
	public String toString() {
		return TextUtils2.concatThree("Progression(value=", Progression.formatValue(value), ")");
	}
}
