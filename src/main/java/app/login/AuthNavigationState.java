/*
 * Immutable pair of flags for the login navigation, whether a back control and a peer-entry
 * control are shown; equals, hashCode and toString all depend only on those two booleans.
 */
package app.login;

public final class AuthNavigationState {

    public final boolean showBack;
    public final boolean showPeerEntry;

    public AuthNavigationState(boolean showBack, boolean showPeerEntry) {
        this.showBack = showBack;
        this.showPeerEntry = showPeerEntry;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // instanceof is false for null, so equals(null) returns false.
        if (!(other instanceof AuthNavigationState)) return false;

        AuthNavigationState that = (AuthNavigationState) other;
        if (showBack != that.showBack) return false;
        return showPeerEntry == that.showPeerEntry;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so (true, false) hashes to 1231
        // * 31 + 1237 = 39398.
        int result = Boolean.hashCode(showBack);
        result = result * 31 + Boolean.hashCode(showPeerEntry);
        return result;
    }

    @Override
    public final String toString() {
        return "AuthNavigationState(showBack=" + showBack
                + ", showPeerEntry=" + showPeerEntry + ")";
    }
}
