/*
 * Value type grouping a reading order list, a progression map and a positions range. equals,
 * hashCode and toString each cover all three fields in that order.
 */
package app.html;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kotlin.ranges.ClosedRange;

public final class ReflowableViewport {
	
	public final ArrayList readingOrder;
	
	public final LinkedHashMap progressions;
	
	public final ClosedRange positions;
	
	public ReflowableViewport(ArrayList readingOrder, LinkedHashMap progressions, ClosedRange positions) {
		super();
		this.readingOrder = readingOrder;
		this.progressions = progressions;
		this.positions = positions;
	}
	
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (!(other instanceof ReflowableViewport)) {
			return false;
		}
		
		ReflowableViewport that = (ReflowableViewport) other;
		// Delegates to each collection's own equals, so the LinkedHashMap compares by entries and
		// not by insertion order.
		return this.readingOrder.equals(that.readingOrder) &&
			this.progressions.equals(that.progressions) &&
			this.positions.equals(that.positions);
	}
	
	@Override
	public int hashCode() {
		int hashCode = this.readingOrder.hashCode();
		// Uses the usual 31-multiplier mix: member hashes 1, 2 and 3 give (1*31+2)*31+3 = 1026.
		hashCode = 31 * hashCode + this.progressions.hashCode();
		hashCode = 31 * hashCode + this.positions.hashCode();
		return hashCode;
	}
	
	@Override
	public String toString() {
		// Prints the label ReflowableWebViewport, not the class name.
		return "ReflowableWebViewport(readingOrder=" + this.readingOrder + ", progressions=" + this.progressions + ", positions=" + this.positions + ")";
	}
}
