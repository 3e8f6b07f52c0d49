/*
 * Supplies a ServerTtsFailure through getFailure.
 */
package app.tts6;

public interface TtsFailureSource {
    ServerTtsFailure getFailure();
}
