package com.pelnetec.talnenia.ui.reader.readium;

/**
 * Outcome of classifying a requested restore locator against the book's
 * pages.
 */
public enum PositionRelation {
    /**
     * Each diagnostic name is the constant's name in lower case, keeping the underscores.
     */
    INSIDE("inside"),
    BEFORE("before"),
    AFTER("after"),
    OTHER_PAGE("other_page"),
    UNKNOWN("unknown")
    ;

    private static final dt.a_2 $ENTRIES = bc.a_2.h(values());
    private final String diagnosticName;

    PositionRelation(String diagnosticName) {
        this.diagnosticName = diagnosticName;
    }

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }

    /**
     * Fixed per value; for example, OTHER_PAGE gives "other_page".
     */
    public final String getDiagnosticName() {
        return diagnosticName;
    }
}
