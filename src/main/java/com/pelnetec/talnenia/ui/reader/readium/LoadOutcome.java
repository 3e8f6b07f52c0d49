package com.pelnetec.talnenia.ui.reader.readium;

/**
 * Why an overlay load ended. Each value carries a fixed name used in
 * diagnostics.
 */
public enum LoadOutcome {
    /**
     * Each diagnostic name is the constant's name in lower case, with the underscores kept.
     */
    COMPLETED("completed"),
    SUPERSEDED("superseded"),
    CANCELLED("cancelled"),
    NOT_ARRIVED("not_arrived"),
    FAILED("failed");

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final String diagnosticName;

    LoadOutcome(String diagnosticName) {
        this.diagnosticName = diagnosticName;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    /**
     * Fixed per value; for example, NOT_ARRIVED gives "not_arrived".
     */
    public final String getDiagnosticName() {
        return diagnosticName;
    }
}
