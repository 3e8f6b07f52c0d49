/*
 * Five packaged attribute resource IDs, kept together in a fixed order.
 */
package ui.base;

public abstract class StyleAttrs
{
	public static final int[] attrs = {
		2130969276,
		2130969277,
		2130969965,
		2130969966,
		2130969967,
	};
}
