package app.vault;

public final class TokenVaultException extends Exception {
    /**
     * Checked exception with a caller-supplied message, unlike the fixed-message invalid variant.
     */
    public TokenVaultException(String message) {
        super(message);
    }
}
