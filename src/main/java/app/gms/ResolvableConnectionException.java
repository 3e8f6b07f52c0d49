/*
 * Wraps a ConnectionResult that both failed, meaning a nonzero error code, and carries a
 * resolution; any other result is rejected.
 */
package app.gms;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.Preconditions;

public final class ResolvableConnectionException extends Exception {
    public final ConnectionResult connectionResult;

    public ResolvableConnectionException(ConnectionResult connectionStatus) {
        boolean hasResolution = true;
        boolean failed = connectionStatus.getErrorCode() != 0;
        if (connectionStatus.getResolution() == null) {
            hasResolution = false;
        }
        // A result with code 0, or with a null resolution, makes checkArgument throw
        // IllegalArgumentException, so no instance ever holds an unresolvable result.
        Preconditions.checkArgument(failed && hasResolution, "ResolvableConnectionException can only be created with a connection result containing a resolution.");
        this.connectionResult = connectionStatus;
    }
}
