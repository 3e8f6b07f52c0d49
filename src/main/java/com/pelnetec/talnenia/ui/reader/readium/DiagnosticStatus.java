/*
 * Four outcome constants, each carrying a lowercase snake_case name that getDiagnosticName
 * returns; for example, NOT_FOUND gives "not_found". getEntries returns a list of the constants
 * built once from values().
 */
package com.pelnetec.talnenia.ui.reader.readium;

public enum DiagnosticStatus {
    OK("ok"),
    TIMEOUT("timeout"),
    ERROR("error"),
    NOT_FOUND("not_found");

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final String diagnosticName;

    private DiagnosticStatus(String str) {
        this.diagnosticName = str;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }

    public final String getDiagnosticName() {
        return this.diagnosticName;
    }
}
