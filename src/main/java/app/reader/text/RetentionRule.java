/*
 * Names two retention rules, AGE and QUOTA, each with a lowercase string id, and caches the
 * entries list at class load.
 */
package app.reader.text;

import kotlin.enums.EnumEntries;
import app.utils.AppUtils;

public enum RetentionRule {
    AGE("age"),
    QUOTA("quota");

    private static final EnumEntries ENTRIES = AppUtils.enumEntries(values());
    private final java.lang.String id;

    private RetentionRule(java.lang.String id) { this.id = id; }
    public static EnumEntries getEntries() { return ENTRIES; }
    public final java.lang.String getId() { return this.id; }
}
