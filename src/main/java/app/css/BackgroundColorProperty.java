/*
 * Accepts a background-color declaration only when exactly one value follows the name, and passes
 * that value to the color parser.
 */
package app.css;

import java.util.ArrayList;

public final class BackgroundColorProperty extends ValueProperty {
    @Override public final boolean parse(ArrayList<String> params) {
        boolean res = false;
        if (params.size() == 2) {
            app.css.parse.AppUtilsKt.parseColorSafe(params.get(1));
            res = true;
        }
        return res;
    }
}
