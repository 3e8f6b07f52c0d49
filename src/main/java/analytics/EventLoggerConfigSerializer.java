/*
 * Returns the shared IpInfoSerializer.INSTANCE from serializer() and keeps no state of its own.
 */
package analytics;

import kotlinx.serialization.KSerializer;

public final class EventLoggerConfigSerializer {
    public final KSerializer serializer() {
        return IpInfoSerializer.INSTANCE;
    }
}
