/*
 * Returns the shared AppInfoSerializer.INSTANCE from serializer() and keeps no state of its own.
 */
package analytics;

import kotlinx.serialization.KSerializer;

public final class AuthDataSerializer {
    public final KSerializer serializer() {
        return AppInfoSerializer.INSTANCE;
    }
}
