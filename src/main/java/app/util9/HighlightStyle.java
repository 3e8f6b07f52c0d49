package app.util9;

import android.text.style.ForegroundColorSpan;

public final class HighlightStyle {
    public n3.e_2 color;
    public ForegroundColorSpan colorSpan;
    /**
     * No constructor sets these, so they start null or false.
     */
    public boolean isBold;

}
