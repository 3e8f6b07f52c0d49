package app.vault;

public interface TokenStore {
    TokenState getState();

    void write(String token);

    void clear();

    /**
     * Both prepare and getState yield a TokenState; read returns the token string.
     */
    TokenState prepare();

    String read();
}
