/*
 * Holds one session as an immutable snapshot: its manager, token, policy and creation time. A new
 * snapshot starts with issuedAt equal to createdAt.
 */
package app.account;

import android.support.v4.media.session.r;
import app.sync3.SessionManager;

public final class SessionState {
    public final long createdAt;
    public final long issuedAt;
    public final SessionManager sessionManager;
    public final r sessionToken;
    public final Object policy;

    public SessionState(long createdAt, SessionManager sessionManager, r sessionToken, Object policy) {
        this.createdAt = createdAt;
        this.sessionManager = sessionManager;
        this.sessionToken = sessionToken;
        this.policy = policy;
        // issuedAt has no parameter of its own, so a state created at 1000 reports issuedAt 1000.
        this.issuedAt = createdAt;
    }
}
