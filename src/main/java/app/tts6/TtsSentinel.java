/*
 * Single shared marker object with no state, compared by identity.
 */
package app.tts6;

public final class TtsSentinel {
    public static final TtsSentinel INSTANCE = new TtsSentinel();
}
