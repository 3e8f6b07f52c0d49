/*
 * Immutable pair of a session id and a switch offset for a pending switch back, compared and
 * hashed by both numbers.
 */
package tts;

import app.parcel.TextBuilder;

public final class PendingSwitchBack {
    public final int sessionId;
    public final int switchOffset;

    public PendingSwitchBack(int sessionId, int switchOffset) {
        this.sessionId = sessionId;
        this.switchOffset = switchOffset;
    }

    public final int getSessionId() {
        return this.sessionId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PendingSwitchBack)) {
            return false;
        }
        PendingSwitchBack pendingSwitchBack = (PendingSwitchBack) obj;
        return this.sessionId == pendingSwitchBack.sessionId && this.switchOffset == pendingSwitchBack.switchOffset;
    }

    @Override
    public final int hashCode() {
        // Session 1 with offset 40 hashes to 1 * 31 + 40 = 71; swapping the two values gives a
        // different hash.
        return Integer.hashCode(this.switchOffset) + (Integer.hashCode(this.sessionId) * 31);
    }

    @Override
    public final String toString() {
        return TextBuilder.joinPair("PendingSwitchBack(sessionId=", this.sessionId, this.switchOffset, ", switchOffset=", ")");
    }
}
