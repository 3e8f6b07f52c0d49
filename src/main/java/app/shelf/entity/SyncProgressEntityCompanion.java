/*
 * Companion whose serializer() is typed for SyncRecord and returns SyncProgressEntitySerializer.
 */
package app.shelf.entity;

public final class SyncProgressEntityCompanion {
    
    public final kotlinx.serialization.KSerializer<SyncRecord> serializer() {
        return SyncProgressEntitySerializer.INSTANCE;
    }
}
