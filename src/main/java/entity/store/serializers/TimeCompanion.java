/*
 * Returns the BookFileDownloadEntitySerializer singleton typed for Timestamp2, which holds this as
 * its Companion.
 */
package entity.store.serializers;

public final class TimeCompanion {
    public final kotlinx.serialization.KSerializer<Timestamp2> serializer() {
        return BookFileDownloadEntitySerializer.INSTANCE;
    }
}
