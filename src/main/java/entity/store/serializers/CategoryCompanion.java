/*
 * Returns the ShareChannelLinkSerializer singleton; Credit exposes it as its Companion.
 */
package entity.store.serializers;

public final class CategoryCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return ShareChannelLinkSerializer.INSTANCE;
    }
}
