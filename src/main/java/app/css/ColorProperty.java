/*
 * Holds the color int of a text color declaration and turns it into a ForegroundColorSpan.
 */
package app.css;

import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;

public final class ColorProperty extends SpanProperty {
    public int color;

    /**
     * Needs exactly one value token. A value containing spaces, such as rgb(0, 0, 0), is split
     * into several tokens by StyleParser and so fails here.
     */
    @Override public final boolean parse(ArrayList<String> params) {
        boolean res = false;
        if (params.size() == 2) {
            color = app.css.parse.AppUtilsKt.parseColorSafe(params.get(1));
            res = true;
        }
        return res;
    }

    @Override public final Object createSpan() {
        return new ForegroundColorSpan(color);
    }
}
