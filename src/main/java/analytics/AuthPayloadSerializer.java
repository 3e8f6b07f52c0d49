/*
 * Returns the shared IpLocationInfoSerializer.INSTANCE from serializer() and keeps no state of its
 * own.
 */
package analytics;

import kotlinx.serialization.KSerializer;

public final class AuthPayloadSerializer {
    public final KSerializer serializer() {
        return IpLocationInfoSerializer.INSTANCE;
    }
}
