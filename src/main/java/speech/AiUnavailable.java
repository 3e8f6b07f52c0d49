/*
 * Immutable value carrying an integer error code for an unavailable AI voice. Equality and hashing
 * depend only on that code, and its text form always reports cachedAudioRemaining as false.
 */
package speech;

import com.google.android.gms.internal.play_billing.g0_2;
import io.sentry.config.ValueBase;

public final class AiUnavailable extends ValueBase {
    public final int errno;

    public AiUnavailable(int errno) {
        this.errno = errno;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof AiUnavailable) && this.errno == ((AiUnavailable) other).errno;
    }

    public final int hashCode() {
        // The Boolean term is the constant 1237, so errno 5 always hashes to 5*31+1237 = 1392.
        return (Integer.hashCode(this.errno) * 31) + Boolean.hashCode(false);
    }

    public final String toString() {
        return g0_2.g(this.errno, "AiUnavailable(errno=", ", cachedAudioRemaining=false)");
    }
}
