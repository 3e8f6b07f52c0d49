/*
 * Fixed four-entry list of ThemeColor constants, built once at class load, in the order given.
 */
package app.quote;

import colors.ThemeColor;
import app.state.CommonUtils;

import java.util.List;

public abstract class PaletteDefaults {
    public static final List<ThemeColor> palette = CommonUtils.listOfElements(new ThemeColor[]{ThemeColor.H, ThemeColor.Q, ThemeColor.M, ThemeColor.L});
}
