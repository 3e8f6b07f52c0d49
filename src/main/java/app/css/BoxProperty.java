/*
 * Expands a margin or padding shorthand of one to four lengths into separate top, right, bottom
 * and left CssLength fields. Sides that share a value follow the CSS shorthand rule.
 */
package app.css;

import app.layout.CssLength;

import java.util.ArrayList;

public final class BoxProperty extends ValueProperty {
    public CssLength top, right, bottom, left;

    /**
     * params holds the property name at index 0, so sizes 2 to 5 mean one to four values. Any
     * other count returns false and leaves the sides unset.
     */
    @Override public final boolean parse(ArrayList<String> params) {
        if (params.size() == 2) {
            top = right = bottom = left = app.css.parse.AppUtilsKt.parseLengthValue(params.get(1));
            return true;
        } else if (params.size() == 3) {
            top = bottom = app.css.parse.AppUtilsKt.parseLengthValue(params.get(1));
            right = left = app.css.parse.AppUtilsKt.parseLengthValue(params.get(2));
            return true;
        } else if (params.size() == 4) {
            top = app.css.parse.AppUtilsKt.parseLengthValue(params.get(1));
            right = left = app.css.parse.AppUtilsKt.parseLengthValue(params.get(2));
            bottom = app.css.parse.AppUtilsKt.parseLengthValue(params.get(3));
            return true;
        } else if (params.size() == 5) {
            top = app.css.parse.AppUtilsKt.parseLengthValue(params.get(1));
            right = app.css.parse.AppUtilsKt.parseLengthValue(params.get(2));
            bottom = app.css.parse.AppUtilsKt.parseLengthValue(params.get(3));
            left = app.css.parse.AppUtilsKt.parseLengthValue(params.get(4));
            return true;
        }
        return false;
    }
}
