/*
 * Immutable holder that pairs a text string with its width and height as floats.
 */
package app.store;

public final class SizedLabel {
    public final float textHeight;
    public final String text;
    public final float textWidth;
    public SizedLabel(String text, float textWidth, float textHeight) {
        this.text = text;
        this.textWidth = textWidth;
        this.textHeight = textHeight;
    }
}
