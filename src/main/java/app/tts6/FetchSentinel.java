/*
 * Single shared marker object; it does not override equals, so it compares by identity.
 */
package app.tts6;

public final class FetchSentinel {
    public static final FetchSentinel INSTANCE = new FetchSentinel();
}
