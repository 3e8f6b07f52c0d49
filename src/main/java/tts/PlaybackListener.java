/*
 * Callback interface for playback events. Every method except onStateChanged has an empty default,
 * so implementers must supply only that one. handlesPlayback defaults to false.
 */
package tts;

import app.player.PlayerState;

public interface PlaybackListener {
    default void onStarted() {}

    default void onChapterChanged(int chapterIndex) {}

    default void onPaused() {}

    default void onResumed() {}

    default void onError(int code, String message) {}

    /**
     * Offsets and indices are passed through unchanged from the caller.
     */
    default void onSentence(int chapterIndex, int sentenceIndex, int startOffset, int endOffset) {}

    default void onChapterFinished(int chapterIndex) {}

    default void onStopped() {}

    default void onCompleted() {}

    default boolean handlesPlayback() {
        return false;
    }

    default void onProgress(long positionMs, long totalMs) {}

    void onStateChanged(PlayerState previous, PlayerState current);
}
