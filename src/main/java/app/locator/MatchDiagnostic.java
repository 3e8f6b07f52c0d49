/*
 * Three match outcomes, each carrying a lowercase string that getDiagnosticValue returns.
 * getEntries returns a list built once from values() when the class loads.
 */
package app.locator;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum MatchDiagnostic {
    LOCATED("located"),
    TEXT_NOT_FOUND("text_not_found"),
    POSITION_MISMATCH("position_mismatch");

    private static final EnumEntries<MatchDiagnostic> ENTRIES = AppUtils.enumEntries(values());
    private final String diagnosticValue;

    MatchDiagnostic(String diagnosticValue) {
        this.diagnosticValue = diagnosticValue;
    }

    public static EnumEntries<MatchDiagnostic> getEntries() {
        return ENTRIES;
    }

    public final String getDiagnosticValue() {
        return this.diagnosticValue;
    }
}
