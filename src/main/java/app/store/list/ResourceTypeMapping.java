/*
 * Lookup table from ResourceType ordinals to switch case numbers: RESOURCE is 1, ARCHIVE is 2, and
 * any other constant reads 0.
 */
package app.store.list;

import app.shelf.entity.ResourceType;

public abstract class ResourceTypeMapping {
    public static final int[] $SwitchMap$content$ResourceType;

    static {
        int[] map = new int[ResourceType.values().length];
        // Catching NoSuchFieldError means a constant missing at runtime only leaves its slot at 0
        // instead of failing class initialisation.
        try {
            map[ResourceType.RESOURCE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[ResourceType.ARCHIVE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$content$ResourceType = map;
    }
}
