package app.gms;

import gmscommon.ConnectionStatus;

public final class ResolvableConnectionException extends Exception {
    public final ConnectionStatus connectionResult;

    public ResolvableConnectionException(ConnectionStatus connectionStatus) {
        boolean z = true;
        boolean z2 = connectionStatus.statusCode != 0;
        if (connectionStatus.resolution == null) {
            z = false;
        }
        // Requires both a nonzero status code and a non-null resolution. A success status or a
        // missing resolution fails this check.
        ColorFilterWrapper.check("ResolvableConnectionException can only be created with a connection result containing a resolution.", z2 && z);
        this.connectionResult = connectionStatus;
    }
}
