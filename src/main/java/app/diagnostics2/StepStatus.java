/*
 * Names the outcomes a step can report, each with a fixed snake_case id returned by getId; for
 * example, NOT_APPLIED gives "not_applied". getEntries returns one cached entry list built from
 * values().
 */
package app.diagnostics2;

import app.utils.AppUtils;

public enum StepStatus {
    OK("ok"),
    FAILED("failed"),
    CANCELLED("cancelled"),
    START("start"),
    STARTED("started"),
    SKIPPED("skipped"),
    REJECTED("rejected"),
    SELF("self"),
    PINNED("pinned"),
    INJECTED("injected"),
    NOT_APPLIED("not_applied"),
    PRESENCE("presence"),
    API_BELOW_26_CROSS_SIGNATURE("api_below_26_cross_signature");

    private static final kotlin.enums.EnumEntries $ENTRIES = AppUtils.enumEntries(values());
    private final String id;

    StepStatus(String id) {
        this.id = id;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return this.id;
    }
}
