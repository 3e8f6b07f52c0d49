/*
 * A single-method contract for measuring a width with a given paint.
 */
package app.richtext;

import android.graphics.Paint;

public abstract interface TextMeasure {

	public abstract float measure(Paint paramPaint);
}
