/*
 * Parses a border shorthand by position. The token after the name becomes the width. The next
 * token is compared against the style keywords, and the one after that goes through the color
 * parser.
 */
package app.css;

import app.layout.CssLength;

import java.util.ArrayList;

public final class BorderProperty extends ValueProperty {
    public CssLength width;

    /**
     * Accepts any token count, even the name alone, in which case width stays null.
     */
    @Override public final boolean parse(ArrayList<String> params) {
        if (params.size() > 1)
            width = app.css.parse.AppUtilsKt.parseLengthValue(params.get(1));
        if (params.size() > 2) {
            if (params.get(2).equals("solid")) {
                BorderStyle borderStyle = BorderStyle.none;
            } else if (params.get(2).equals("dotted")) {
                BorderStyle borderStyle = BorderStyle.none;
            } else if (params.get(2).equals("dashed")) {
                BorderStyle borderStyle = BorderStyle.none;
            }
        }
        if (params.size() > 3)
            app.css.parse.AppUtilsKt.parseColorSafe(params.get(3));
        return true;
    }
}
