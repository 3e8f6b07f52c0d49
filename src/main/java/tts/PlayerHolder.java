/*
 * Holds one TtsPlaybackController reference in a final field that is set once at construction.
 */
package tts;

public final class PlayerHolder {
    public final TtsPlaybackController player;

    public PlayerHolder(TtsPlaybackController player) {
        this.player = player;
    }
}
