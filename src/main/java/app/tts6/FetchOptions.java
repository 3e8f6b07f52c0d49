/*
 * Immutable pair of fetch flags, forRecovery and allowRechunk, with value equality over both.
 */
package app.tts6;

public final class FetchOptions {
    public final boolean forRecovery;

    public FetchOptions(boolean forRecovery, boolean allowRechunk) {
        this.forRecovery = forRecovery;
        // allowRechunk is a final field declared at the end of the class; it is assigned exactly
        // once, here.
        this.allowRechunk = allowRechunk;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FetchOptions)) {
            return false;
        }
        FetchOptions fetchOptions = (FetchOptions) obj;
        if (this.forRecovery != fetchOptions.forRecovery) {
            return false;
        }
        return this.allowRechunk == fetchOptions.allowRechunk;
    }

    @Override
    public final int hashCode() {
        // Booleans hash to 1231 or 1237, so (true, true) gives 1231*31 + 1231 = 39392.
        return Boolean.hashCode(this.allowRechunk) + (Boolean.hashCode(this.forRecovery) * 31);
    }

    @Override
    public final String toString() {
        return "FetchOptions(forRecovery=" + this.forRecovery + ", allowRechunk=" + this.allowRechunk + ")";
    }

    public final boolean allowRechunk;
}
