/*
 * Immutable wrapper around one java.security.Signature instance.
 */
package app.sso;

import java.security.Signature;

public final class SignatureHolder {
    public final Signature signature;

    public SignatureHolder(Signature signature) {
        this.signature = signature;
    }
}
