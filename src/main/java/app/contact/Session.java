/*
 * Mutable state of one session: a token, an expiry, a SessionState, and a deferred completion that
 * each instance creates for itself.
 */
package app.contact;

import android.support.v4.media.session.r;

import app.concurrent.CoroutineDelays;
import app.concurrent.TaskRunner;

public final class Session {
    public final TaskRunner completion;
    public long expiresAt;
    public final r sessionHandle;
    public SessionState state;
    public String token;

    public Session(r sessionHandle) {
        this.sessionHandle = sessionHandle;
        this.token = "";
        // Long.MIN_VALUE compares lower than any other long until a real expiry is stored.
        this.expiresAt = Long.MIN_VALUE;
        this.state = SessionState.Active;
        this.completion = CoroutineDelays.createDeferred();
    }

    /**
     * True only for Finished or Cancelled; Active and every Waiting state count as still running.
     */
    public final boolean isDone() {
        SessionState sessionState = this.state;
        return sessionState == SessionState.Finished || sessionState == SessionState.Cancelled;
    }
}
