/*
 * At class load, fills a table that gives label 1 for Ltr and 2 for Rtl, indexed by ordinal. Each
 * store is guarded, so a constant missing at run time leaves its slot at 0.
 */
package app.dispatch3;

import androidx.compose.ui.unit.LayoutDirection;

public abstract class DirectionSwitchMap {
    public static final int[] $SwitchMap$app$layout$LayoutDirection;

    // Maps each layout direction's ordinal to its switch case label.
    static {
        int[] mapping = new int[LayoutDirection.values().length];
        try {
            mapping[LayoutDirection.Ltr.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[LayoutDirection.Rtl.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$layout$LayoutDirection = mapping;
    }
}
