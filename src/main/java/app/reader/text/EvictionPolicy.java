/*
 * Names the eviction policies, each with a lowercase string id, and caches the entries list at
 * class load; it keeps no map from id back to constant.
 */
package app.reader.text;

import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum EvictionPolicy {
    NONE("none"),
    NEW("new"),
    SIZE("size"),
    AGE("age"),
    SESSION_CHANGED("session_changed");

    private static final EnumEntries ENTRIES = AppUtils.enumEntries(values());
    private final java.lang.String id;

    private EvictionPolicy(java.lang.String id) { this.id = id; }
    public static EnumEntries getEntries() { return ENTRIES; }
    public final java.lang.String getId() { return this.id; }
}
