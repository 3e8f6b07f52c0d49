/*
 * Holds a span's horizontal extras and sums them into a width: the minimum width, border widths,
 * and margins scaled by font size.
 */
package app.richtext;

import app.css.BorderProperty;

public final class SpanMargins {
	
	public float marginLeft;
	public float marginRight;
	
	public float leadingScale;
	public float trailingScale;
	
	public BorderProperty leadingSpan;
	public BorderProperty trailingSpan;
	
	public float minWidth = 0;
	
	public SpanMargins() {

	}
	
	public final float measureWidth(float baseFontSize, boolean considerLeadingMargin, boolean considerTrailingMargin) {
		
		// The width never falls below 1, even when minWidth is 0.
		float measuredWidth = Math.max(minWidth, 1);
		
		if (considerLeadingMargin) {
			
			if (leadingSpan != null)
				measuredWidth += leadingSpan.width.px;
			
			// With baseFontSize 12 and leadingScale 1, this adds 12 * 1 / 1.2 = 10.
			measuredWidth += (baseFontSize * leadingScale / 1.2f);
		}
		
		if (considerTrailingMargin) {
			
			if (trailingSpan != null)
				measuredWidth += trailingSpan.width.px;
			
			measuredWidth += (baseFontSize * trailingScale / 1.2f);
		}
		
		return measuredWidth;
	}
}
