package app.reader.text;

/**
 * Companion of ReportType: looks report types up by their id.
 */
public final class ReportTypeCompanion {
    /** Null when no report type has this id. */
    public final ReportType fromId(String id) {
        return (ReportType) ReportType.access$getBY_ID$cp().get(id);
    }
}
