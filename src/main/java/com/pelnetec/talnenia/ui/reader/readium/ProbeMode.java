/*
 * Two paged measuring modes, probing or estimating, each carrying a fixed diagnostic string.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.enums.EnumEntries;

public enum ProbeMode {
    PROBE("paged_probe"),
    ESTIMATE("paged_estimate");

    /**
     * Built once from values() and handed out by getEntries.
     */
    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final String diagnosticName;

    ProbeMode(String diagnosticName) {
        this.diagnosticName = diagnosticName;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final String getDiagnosticName() {
        return this.diagnosticName;
    }
}
