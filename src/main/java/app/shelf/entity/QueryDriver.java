/*
 * Companion whose serializer() returns the ReportProgressEntitySerializer singleton; NoteData
 * holds one.
 */
package app.shelf.entity;

public final class QueryDriver {
    
    public final kotlinx.serialization.KSerializer serializer() {
        return ReportProgressEntitySerializer.INSTANCE;
    }
}
