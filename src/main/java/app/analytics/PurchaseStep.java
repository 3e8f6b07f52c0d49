/*
 * Two purchase steps, selection then checkout, each carrying a lowercase id for getId; getEntries
 * returns both as a cached immutable list.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PurchaseStep {
    SELECTION("selection"),
    CHECKOUT("checkout");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    PurchaseStep(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}
