/*
 * Hands out the shared DeviceInfoDataSerializer.INSTANCE as its serializer and keeps no state of
 * its own.
 */
package analytics;

import kotlinx.serialization.KSerializer;

public final class AuthConfigSerializer {
    public final KSerializer serializer() {
        return DeviceInfoDataSerializer.INSTANCE;
    }
}
