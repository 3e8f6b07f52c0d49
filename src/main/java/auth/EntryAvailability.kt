package auth

import app.util9.ConnectionState

/**
 * What the login entry screen may offer: the CFT connection state and whether Google Play services
 * are present. Google login needs a direct connection and Play services.
 */
data class EntryAvailability(
    val connection: ConnectionState,
    val hasPlayServices: Boolean,
) {
    val googleAvailable: Boolean
        get() = connection == ConnectionState.DIRECT && hasPlayServices
}
