/*
 * Lists the ways a value can be redacted, each with a string id; a map built at class load turns
 * an id back into its mode, and HASH8 is kept as DEFAULT_FOR_UNKNOWN_STRING.
 */
package app.reader.text;

import java.util.LinkedHashMap;
import java.util.Map;

import collections.CollectionUtils;
import collections.MapCapacity;
import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum RedactionMode {
    RAW("raw"),
    HASH8("hash8"),
    MASK_TAIL4("mask_tail4"),
    BUCKET("bucket"),
    SCRUB("scrub"),
    DROP("drop");

    private static final EnumEntries ENTRIES = AppUtils.enumEntries(values());
    public static final RecordFactoryD Companion = new RecordFactoryD();
    private static final Map<String, RedactionMode> BY_ID;
    static final RedactionMode DEFAULT_FOR_UNKNOWN_STRING;
    private final java.lang.String id;

    static {
        Iterable entries = getEntries();
        int capacity = MapCapacity.forSize(CollectionUtils.collectionSizeOrDefault(entries, 10));

        LinkedHashMap map = new LinkedHashMap((capacity < 16) ? 16 : capacity);

        for (Object entry : entries) {
            // Keys are the lowercase ids, so "mask_tail4" maps to MASK_TAIL4; a repeated id would
            // overwrite the earlier entry.
            map.put(((RedactionMode) entry).id, entry);
        }

        BY_ID = map;
        DEFAULT_FOR_UNKNOWN_STRING = HASH8;
    }

    private RedactionMode(java.lang.String id) { this.id = id; }
    public static final Map access$getBY_ID$cp() { return BY_ID; }
    public static EnumEntries getEntries() { return ENTRIES; }
    public final java.lang.String getId() { return this.id; }
    /**
     * Only SCRUB reports needing a regex; every other mode returns false.
     */
    public final boolean getNeedsRegex() { return this == RedactionMode.SCRUB; }
}
