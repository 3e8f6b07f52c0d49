/*
 * Delegates to ChannelConfig's Companion and returns the serializer it gives.
 */
package entity.store.serializers;

public final class SeriesCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return ChannelConfig.Companion.serializer();
    }
}
