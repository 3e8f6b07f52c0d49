/*
 * Shelf entry kinds, each carrying an int code: RESOURCE is 0 and ARCHIVE is 1.
 */
package app.shelf.entity;

public enum ResourceType {
    RESOURCE(0),
    ARCHIVE(1);

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(ResourceType.values());
    private final int type;

    ResourceType(int type) {
        this.type = type;
    }

    /**
     * Returns the code passed to the constructor, not the ordinal; the two happen to match here.
     */
    public final int getType() {
        return this.type;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }

}
