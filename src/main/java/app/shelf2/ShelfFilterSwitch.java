/*
 * Holds two singleton instances, Skip and Reload, that differ only by identity and printed name,
 * plus a table mapping ShelfFilter ordinals to case numbers.
 */
package app.shelf2;

public abstract class ShelfFilterSwitch {

    public static final int[] $SwitchMap$app$shelf2$ShelfFilter;

    /** The shelf's decision on a pending reload: keep it for a later resume, or run it now. */
    public static final ShelfFilterSwitch Skip = new ShelfFilterSwitch() {
        @Override
        public String toString() {
            return "Skip";
        }
    };
    /**
     * Reload is its own anonymous subclass, so it is never equal to Skip, and comparing the two by
     * reference tells them apart.
     */
    public static final ShelfFilterSwitch Reload = new ShelfFilterSwitch() {
        @Override
        public String toString() {
            return "Reload";
        }
    };

    static {
        // Same order as GroupFilterSwitch, ALL 1 through PURCHASED 4; a constant that raises
        // NoSuchFieldError keeps slot 0.
        int[] mapping = new int[ShelfFilter.values().length];
        try {
            mapping[ShelfFilter.ALL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ShelfFilter.CATEGORY.ordinal()] = 2;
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
