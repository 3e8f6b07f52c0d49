/*
 * Immutable wrapper carrying a single AuthError as a result value.
 */
package app.sso;

import app.entity.AuthError;

public final class AuthResultHolder {
    public final AuthError result;

    public AuthResultHolder(AuthError error) {
        this.result = error;
    }
}
