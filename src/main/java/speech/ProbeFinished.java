/*
 * Immutable event reporting whether a probe succeeded; two instances are equal exactly when their
 * success flags match.
 */
package speech;

import com.google.android.gms.internal.play_billing.g0_2;
import io.sentry.config.ValueBase;

public final class ProbeFinished extends ValueBase {
    public final boolean success;

    public ProbeFinished(boolean success) {
        this.success = success;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof ProbeFinished) && this.success == ((ProbeFinished) other).success;
    }

    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so each outcome has one fixed
        // hash.
        return Boolean.hashCode(this.success);
    }

    public final String toString() {
        return g0_2.o("ProbeFinished(success=", ")", this.success);
    }
}
