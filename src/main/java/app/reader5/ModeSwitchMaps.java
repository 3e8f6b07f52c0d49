/*
 * Static tables that translate enum ordinals into small case numbers, built once when the class
 * loads.
 */
package app.reader5;

public abstract class ModeSwitchMaps {
    public static final int[] $SwitchMap$app$reader5$ReaderLayout;
    public static final int[] $SwitchMap$app$reader5$ReaderViewMode;

    static {
        // Indexed by BookFormat ordinal, REFLOWABLE maps to 1 and FIXED to 2; a constant missing
        // at run time throws NoSuchFieldError, which is swallowed and leaves its slot at 0.
        int[] layoutMap = new int[BookFormat.values().length];
        try {
            layoutMap[BookFormat.REFLOWABLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            layoutMap[BookFormat.FIXED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$reader5$ReaderLayout = layoutMap;
        // Same scheme for ReaderViewMode, where PAGED gives 1 and CONTINUOUS_SCROLL gives 2.
        int[] modeMap = new int[ReaderViewMode.values().length];
        try {
            modeMap[ReaderViewMode.PAGED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            modeMap[ReaderViewMode.CONTINUOUS_SCROLL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$reader5$ReaderViewMode = modeMap;
    }
}
