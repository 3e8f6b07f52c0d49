/*
 * A leading-margin span that indents a paragraph's first line by firstMargin and its other lines
 * by restMargin. It draws nothing in the margin.
 */
package app.richtext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public final class HangingIndentSpan
implements LeadingMarginSpan.LeadingMarginSpan2 {
	
	public final int firstMargin;
	public final int restMargin;
	public final int lineCount;
	
	public HangingIndentSpan(int paramInt1, int paramInt2, int paramInt3) {
		
		firstMargin = paramInt1;
		restMargin = paramInt2;
		lineCount = paramInt3;
	}
	
	@Override
	public final void drawLeadingMargin(Canvas paramCanvas, Paint paramPaint, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, CharSequence paramCharSequence, int paramInt6, int paramInt7, boolean paramBoolean, Layout paramLayout) {
		
	}
	
	@Override
	public final int getLeadingMargin(boolean paramBoolean) {
		
		// The framework passes true for lines within the count from getLeadingMarginLineCount,
		// which here is the first line only.
		if (paramBoolean) {
			
			return firstMargin;
		}

		return restMargin;
	}
	
	@Override
	public final int getLeadingMarginLineCount() {
		
		return 1;
	}
}
