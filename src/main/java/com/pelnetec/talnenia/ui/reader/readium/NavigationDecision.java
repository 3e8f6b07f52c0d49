/*
 * Immutable pair of two flags with value equality, hashing and a readable string form.
 */
package com.pelnetec.talnenia.ui.reader.readium;

public final class NavigationDecision {

    public final boolean shouldForwardToOverlay;

    public final boolean isStreamOwned;

    public NavigationDecision(boolean shouldForwardToOverlay, boolean isStreamOwned) {
        this.shouldForwardToOverlay = shouldForwardToOverlay;
        this.isStreamOwned = isStreamOwned;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NavigationDecision)) {
            return false;
        }
        NavigationDecision decision = (NavigationDecision) obj;
        if (this.shouldForwardToOverlay != decision.shouldForwardToOverlay) {
            return false;
        }
        return this.isStreamOwned == decision.isStreamOwned;
    }

    @Override
    public final int hashCode() {
        // Computes 31 times the first flag's hash plus the second's. Boolean.hashCode gives 1231
        // for true and 1237 for false, so (true, false) hashes to 1231*31+1237 = 39398.
        int hashCode = Boolean.hashCode(this.shouldForwardToOverlay);
        return Boolean.hashCode(this.isStreamOwned) + (hashCode * 31);
    }

    @Override
    public final String toString() {
        // Prints as, for example, Decision(shouldForwardToOverlay=true, isStreamOwned=false); the
        // label is Decision, not the class name.
        StringBuilder sb2 = new StringBuilder("Decision(shouldForwardToOverlay=");
        sb2.append(this.shouldForwardToOverlay);
        sb2.append(", isStreamOwned=");
        sb2.append(this.isStreamOwned);
        sb2.append(")");
        return sb2.toString();
    }
}
