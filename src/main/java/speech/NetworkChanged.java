/*
 * Immutable event recording whether the network is available. Equality compares only that flag.
 */
package speech;

import com.google.android.gms.internal.play_billing.g0_2;
import io.sentry.config.ValueBase;

public final class NetworkChanged extends ValueBase {
    public final boolean available;

    public NetworkChanged(boolean available) {
        this.available = available;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof NetworkChanged) && this.available == ((NetworkChanged) other).available;
    }

    public final int hashCode() {
        // Hash is 1231 when available and 1237 when not, so the two values never share a hash.
        return Boolean.hashCode(this.available);
    }

    public final String toString() {
        return g0_2.o("NetworkChanged(available=", ")", this.available);
    }
}
