/*
 * Lists log channels with their string ids and builds, once at class load, a map from id back to
 * channel for reverse lookup.
 */
package app.reader.text;

import java.util.LinkedHashMap;
import java.util.Map;

import collections.CollectionUtils;
import collections.MapCapacity;
import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum LogChannel {
    DIRECT("direct"),
    KLOG("klog"),
    WLOG("wlog"),
    KMM(""),
    PROBE("probe"),
    SYSTEM("system");

    /**
     * Declared before the static block, which calls getEntries, so ENTRIES is already set; static
     * initializers run in source order.
     */
    private static final EnumEntries ENTRIES = AppUtils.enumEntries(values());
    public static final ChannelCompanion Companion = new ChannelCompanion();
    private static final Map<String, LogChannel> BY_ID;
    private final java.lang.String id;

    static {
        Iterable entries = getEntries();
        int capacity = MapCapacity.forSize(CollectionUtils.collectionSizeOrDefault(entries, 10));

        LinkedHashMap map = new LinkedHashMap((capacity < 16) ? 16 : capacity);

        for (Object entry : entries) {
            map.put(((LogChannel) entry).id, entry);
        }

        BY_ID = map;
    }

    private LogChannel(java.lang.String id) { this.id = id; }
    /**
     * Hands the id map to code outside the enum, such as the companion.
     */
    public static final Map access$getBY_ID$cp() { return BY_ID; }
    public static EnumEntries getEntries() { return ENTRIES; }
    public final java.lang.String getId() { return this.id; }
}
