/*
 * Companion whose serializer() returns the ReportProgressResponseEntitySerializer singleton;
 * HighlightData holds one.
 */
package app.shelf.entity;

public final class DispatchOrder {
    
    public final kotlinx.serialization.KSerializer serializer() {
        return ReportProgressResponseEntitySerializer.INSTANCE;
    }
}
