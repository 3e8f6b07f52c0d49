/*
 * Returns the serializer from NetworkInfoData.Companion on each call; nothing is cached here.
 */
package analytics;

import kotlinx.serialization.KSerializer;

public final class AuthTokenSerializer {
    public final KSerializer serializer() {
        return NetworkInfoData.Companion.serializer();
    }
}
