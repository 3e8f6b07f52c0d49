/*
 * Maps each ShelfFilter ordinal to a case number with CATEGORY 1, ALL 2, TRIAL 3 and PURCHASED 4.
 */
package app.shelf2;

public abstract class GroupKindSwitch {

    public static final int[] $SwitchMap$app$shelf2$ShelfFilter;

    static {
        int[] mapping = new int[ShelfFilter.values().length];
        // This order differs from GroupFilterSwitch, so the tables can't be swapped; a constant
        // missing at run time keeps 0.
        try {
            mapping[ShelfFilter.CATEGORY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ShelfFilter.ALL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ShelfFilter.TRIAL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ShelfFilter.PURCHASED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$shelf2$ShelfFilter = mapping;
    }
}
