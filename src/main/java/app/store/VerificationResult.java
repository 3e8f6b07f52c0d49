/*
 * Immutable result of one verification pass: whether it completed and whether another attempt
 * should follow. Equality and hashing use both flags.
 */
package app.store;

public final class VerificationResult {
    public final boolean isComplete;
    public final boolean shouldRetry;
    public VerificationResult(boolean isComplete, boolean shouldRetry) {
        this.isComplete = isComplete;
        this.shouldRetry = shouldRetry;
    }
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VerificationResult)) {
            return false;
        }
        VerificationResult other = (VerificationResult) obj;
        // Both flags must match. Cases differing only in shouldRetry still count as distinct
        // results.
        if (this.isComplete != other.isComplete) {
            return false;
        }
        return this.shouldRetry == other.shouldRetry;
    }
    public final int hashCode() {
        // Example: isComplete true and shouldRetry false give 1231*31 + 1237 = 39398.
        int hashCode = Boolean.hashCode(this.isComplete) * 31;
        return Boolean.hashCode(this.shouldRetry) + hashCode;
    }
    public final String toString() {
        return "VerificationResult(isComplete=" + this.isComplete + ", shouldRetry=" + this.shouldRetry + ")";
    }
}
