package app.vault;

public final class TokenVaultInvalidException extends Exception {
    /**
     * Checked exception with a fixed message and no cause; takes no arguments.
     */
    public TokenVaultInvalidException() {
        super("token vault invalid");
    }
}
