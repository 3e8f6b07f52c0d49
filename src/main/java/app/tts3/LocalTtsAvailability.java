/*
 * Value object whose only state is a LocalTtsUnavailableReason; AVAILABLE holds null.
 */
package app.tts3;

public final class LocalTtsAvailability {
    public static final LocalTtsAvailability AVAILABLE = new LocalTtsAvailability(null);
    public final LocalTtsUnavailableReason reason;

    public LocalTtsAvailability(LocalTtsUnavailableReason localTtsUnavailableReason) {
        this.reason = localTtsUnavailableReason;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LocalTtsAvailability)) {
            return false;
        }
        // Reasons are enum constants, so == compares them, and two null reasons match: new
        // LocalTtsAvailability(null) equals AVAILABLE.
        return this.reason == ((LocalTtsAvailability) obj).reason;
    }

    public final int hashCode() {
        LocalTtsUnavailableReason localTtsUnavailableReason = this.reason;
        // A null reason maps to 0, so AVAILABLE hashes without dereferencing it.
        if (localTtsUnavailableReason == null) {
            return 0;
        }
        return localTtsUnavailableReason.hashCode();
    }

    public final String toString() {
        return "LocalTtsAvailability(reason=" + this.reason + ")";
    }
}
