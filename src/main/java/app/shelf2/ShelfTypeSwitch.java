/*
 * Maps ShelfItemType ordinals to case numbers, RESOURCE 1 and ARCHIVE 2; other types keep 0, and a
 * constant missing at run time is skipped.
 */
package app.shelf2;

import app.shelf.entity.ShelfItemType;

public abstract class ShelfTypeSwitch {

    public static final int[] $SwitchMap$app$shelf$entity$ShelfItemType;

    static {
        int[] mapping = new int[ShelfItemType.values().length];
        try {
            mapping[ShelfItemType.RESOURCE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[ShelfItemType.ARCHIVE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$shelf$entity$ShelfItemType = mapping;
    }
}
