/*
 * A foreground color span that also carries a text string; the one-argument constructor supplies a
 * fixed default color.
 */
package app.richtext;

import android.text.style.ForegroundColorSpan;

public class ColorLabelSpan extends ForegroundColorSpan {

	public final String text;

	public ColorLabelSpan(String paramString, int paramInt) {
		
		super(paramInt);
		
		text = paramString;
	}

	public ColorLabelSpan(String paramString) {
		
		this(paramString, -12163905);
	}
}
