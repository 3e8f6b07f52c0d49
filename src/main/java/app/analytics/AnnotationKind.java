/*
 * Maps each annotation kind to a stable lowercase string id, read through getId; getEntries
 * returns an immutable list of both constants in declaration order.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AnnotationKind {
    SELECTION("selection"),
    DECORATION("decoration");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;

    AnnotationKind(String id) {
        this.id = id;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getId() {
        return id;
    }
}
