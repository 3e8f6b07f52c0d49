/*
 * Parses text-decoration into a TextDecoration and renders it as an underline or strikethrough
 * span.
 */
package app.css;

import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;

public final class TextDecorationProperty extends SpanProperty {
    public TextDecoration decoration;

    /**
     * A single value is accepted even if unknown, leaving decoration at the none that StyleParser
     * presets.
     */
    @Override public final boolean parse(ArrayList<String> params) {
        if (params.size() == 2) {
            if (params.get(1).equals("underline")) {
                decoration = TextDecoration.underline;
                return true;
            } else if (params.get(1).equals("line-through"))
                decoration = TextDecoration.line_through;
            return true;
        }
        return false;
    }

    /**
     * Both none and a null decoration yield null, meaning no span is applied.
     */
    @Override public final Object createSpan() {
        if (decoration == TextDecoration.underline)
            return new UnderlineSpan();
        else if (decoration == TextDecoration.line_through)
            return new StrikethroughSpan();
        return null;
    }
}
