/*
 * Speech engine contract: start and end times, readiness, and a synthesize call that returns a
 * float array from a float and a string.
 */
package app.tts6;

public interface TtsEngine {
    long getEndTime();

    long getStartTime();

    boolean isReady();

    float[] synthesize(float f, String str);
}
