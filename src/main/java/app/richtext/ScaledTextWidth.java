/*
 * Measures a string plus one trailing space with the given paint, scaled to 70 percent.
 */
package app.richtext;

import android.graphics.Paint;

public final class ScaledTextWidth implements TextMeasure {

	public final String text;

	public ScaledTextWidth(String paramString) {
		
		text = (paramString + " ");
	}

	@Override
	public final float measure(Paint paint) {
		
		return paint.measureText(text) * 0.7F;
	}
}
