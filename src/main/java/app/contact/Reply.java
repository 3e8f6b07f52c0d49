package app.contact;

import app.entity.Token;

/**
 * Immutable pair of a Token payload and a boolean flag.
 */
public final class Reply {
    public final Token payload;
    public final boolean flag;

    public Reply(Token payload, boolean flag) {
        this.payload = payload;
        this.flag = flag;
    }
}
