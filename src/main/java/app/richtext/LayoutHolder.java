/*
 * Wraps a single text alignment value in an immutable holder.
 */
package app.richtext;

import app.css.TextAlign;

public final class LayoutHolder {

	public final TextAlign layout;

	public LayoutHolder(TextAlign paramTextAlign) {
		layout = paramTextAlign;
	}
}
