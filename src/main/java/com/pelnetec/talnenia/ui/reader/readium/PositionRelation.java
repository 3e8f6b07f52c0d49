/*
 * Five ways a requested restore locator can relate to the pages: inside, before, after, on another
 * page, or unknown.
 */
package com.pelnetec.talnenia.ui.reader.readium;

/**
 * Outcome of classifying a requested restore locator against the book's
 * pages.
 */
public enum PositionRelation {
    INSIDE("inside"),
    BEFORE("before"),
    AFTER("after"),
    OTHER_PAGE("other_page"),
    UNKNOWN("unknown")
    ;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    /**
     * Holds a lowercase name kept apart from name(), so diagnostic strings stay stable if
     * constants are renamed.
     */
    private final String diagnosticName;

    PositionRelation(String diagnosticName) {
        this.diagnosticName = diagnosticName;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getDiagnosticName() {
        return diagnosticName;
    }
}
