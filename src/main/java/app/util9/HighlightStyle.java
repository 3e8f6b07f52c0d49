package app.util9;

import android.text.style.ForegroundColorSpan;

import span.TextSpan;

public final class HighlightStyle {
    public ForegroundColorSpan colorSpan;
    /** Makes the text clickable; null leaves it plain. */
    public TextSpan clickSpan;
    /** Whether the text keeps the link underline; SpannableTextBuilder sets it true before styling. */
    public boolean underlineText;
    /**
     * No constructor sets these, so they start null or false.
     */
    public boolean isBold;

}
