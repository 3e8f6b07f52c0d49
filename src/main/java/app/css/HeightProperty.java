/*
 * Reads a height declaration into a CssLength. Any count other than one value after the name is
 * rejected and leaves height null.
 */
package app.css;

import app.layout.CssLength;

import java.util.ArrayList;

public final class HeightProperty extends ValueProperty {
    public CssLength height;

    @Override public final boolean parse(ArrayList<String> params) {
        boolean res = false;
        if (params.size() == 2) {
            height = app.css.parse.AppUtilsKt.parseLengthValue(params.get(1));
            res = true;
        }
        return res;
    }
}
