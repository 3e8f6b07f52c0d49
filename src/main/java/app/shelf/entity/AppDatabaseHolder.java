/*
 * Companion whose serializer() returns the ReadProgressEntitySerializer singleton; BookMeta holds
 * one as its Companion.
 */
package app.shelf.entity;

public final class AppDatabaseHolder {
    
    public final kotlinx.serialization.KSerializer serializer() {
        return ReadProgressEntitySerializer.INSTANCE;
    }
}
