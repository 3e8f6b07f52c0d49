/*
 * Returns the shared EventDataSerializer.INSTANCE from serializer() and keeps no state of its own.
 */
package analytics;

import kotlinx.serialization.KSerializer;

public final class AuthSessionSerializer {
    public final KSerializer serializer() {
        return EventDataSerializer.INSTANCE;
    }
}
