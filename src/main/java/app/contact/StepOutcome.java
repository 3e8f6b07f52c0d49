package app.contact;

import app.utils.AppUtils;

import kotlin.enums.EnumEntries;

/**
 * Five step outcomes, each tied to a lowercase string from getValue, such as Skipped to "skipped".
 * entries holds the list built once from values().
 */
public enum StepOutcome {
    Ok("ok"),
    Failed("failed"),
    Cancelled("cancelled"),
    Start("start"),
    Skipped("skipped");
    
    private static final EnumEntries entries = AppUtils.enumEntries(values());
    private final String value;

    StepOutcome(String str) {
        this.value = str;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    public final String getValue() {
        return this.value;
    }
}
