/*
 * Maps a backend status code to a FailureAction, using a short table for session-scoped requests
 * and a longer one that also weighs whether a local copy exists.
 */
package drm;

// Maps backend error codes to a FailureAction.
public final class ErrorClassifier {
    public static FailureAction resolveAction(int i, boolean isSessionScoped, boolean hasLocalCopy) {
        // This branch ignores hasLocalCopy: 1707 gives REDOWNLOAD, 1702 REVOKE, 1703 and 1704
        // REISSUE, and every other code KEEP_LOCAL.
        if (isSessionScoped) {
            if (i != 1707) {
                switch (i) {
                    case 1702:
                        return FailureAction.REVOKE;
                    case 1703:
                    case 1704:
                        return FailureAction.REISSUE;
                    default:
                        return FailureAction.KEEP_LOCAL;
                }
            }
            return FailureAction.REDOWNLOAD;
        }
        // 401, 527 and 600 to 603 share SESSION_POLICY; 604 is excluded and falls through to
        // BACKOFF.
        if (i == 401 || i == 527 || (600 <= i && i < 604)) {
            return FailureAction.SESSION_POLICY;
        }
        if (i == 1306) {
            return FailureAction.SESSION_POLICY;
        }
        if (i == 1702) {
            if (hasLocalCopy) {
                return FailureAction.REVOKE;
            }
            return FailureAction.PURCHASE;
        } else if (i == 1703) {
            return FailureAction.UNAVAILABLE;
        } else {
            if (i == 1704) {
                return FailureAction.REISSUE;
            }
            // 1705 and 1753 are handled before the 1750 to 1799 range, so 1753 gives KEEP_LOCAL or
            // LEGACY, never BACKOFF.
            if (i != 1705 && i != 1753) {
                if (i == 1706) {
                    return FailureAction.CORRECT_KIND;
                }
                if (i == 1707) {
                    return FailureAction.REDOWNLOAD;
                }
                // Example: 1760 without session scope reaches here and gets BACKOFF, while 42 gets
                // REPORT.
                if (i != -1 && i != 500 && i != 604 && (1750 > i || i >= 1800)) {
                    return FailureAction.REPORT;
                }
                return FailureAction.BACKOFF;
            }
            if (hasLocalCopy) {
                return FailureAction.KEEP_LOCAL;
            }
            return FailureAction.LEGACY;
        }
    }
}
