package auth

import app.vault.UserScope

/**
 * The signed-in session a QR login confirmation runs under. QrLoginActivity keeps it in its view
 * model and drops it once [tertiary] (the user scope it was made under) is no longer current.
 */
class QrLoginSession(val tertiary: UserScope)
