/*
 * Runnable that invalidates the session only for a timestamp newer than the last invalidation, and
 * raises the pending session id to at least that timestamp.
 */
package app.tts4;

public final class TtsTimeUpdater implements Runnable {
    public final long $timestamp;

    public TtsTimeUpdater(long j) {
        this.$timestamp = j;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SessionManager sessionManager = SessionManager.INSTANCE;
        long invalidatedAt = SessionManager.invalidatedAt;
        long j = this.$timestamp;
        // A timestamp equal to or older than invalidatedAt does nothing. For example, with
        // invalidatedAt 200, a pending id of 500 and timestamp 300, the pending id stays 500 (the
        // max of the two) and invalidateSession still runs.
        if (j > invalidatedAt) {
            Long pendingSessionId = SessionManager.pendingSessionId;
            SessionManager.pendingSessionId = pendingSessionId != null ? Math.max(j, pendingSessionId.longValue()) : j;
            SessionManager.invalidateSession();
        }
    }
}
