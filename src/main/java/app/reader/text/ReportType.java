/*
 * Lists report kinds whose ids equal their constant names, with a map from id back to kind built
 * at class load; only EVENT is marked droppable.
 */
package app.reader.text;

import java.util.LinkedHashMap;
import java.util.Map;

import collections.CollectionUtils;
import collections.MapCapacity;
import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum ReportType {
    EVENT("EVENT"),
    PROBLEM("PROBLEM"),
    SNAPSHOT("SNAPSHOT");

    private static final EnumEntries ENTRIES = AppUtils.enumEntries(values());
    public static final ReportTypeCompanion Companion = new ReportTypeCompanion();
    private static final Map<String, ReportType> BY_ID;
    private final java.lang.String id;

    static {
        Iterable entries = getEntries();
        int capacity = MapCapacity.forSize(CollectionUtils.collectionSizeOrDefault(entries, 10));

        LinkedHashMap map = new LinkedHashMap((capacity < 16) ? 16 : capacity);

        for (Object entry : entries) {
            // Since ids match names, the key for PROBLEM is "PROBLEM", and lookups are
            // case-sensitive because the map compares strings exactly.
            map.put(((ReportType) entry).id, entry);
        }

        BY_ID = map;
    }

    private ReportType(java.lang.String id) { this.id = id; }
    /**
     * Exposes the id map to the companion, which lives outside the enum.
     */
    public static final Map access$getBY_ID$cp() { return BY_ID; }
    public static EnumEntries getEntries() { return ENTRIES; }
    public final java.lang.String getId() { return this.id; }
    public final boolean getDroppable() { return this == ReportType.EVENT; }
}
